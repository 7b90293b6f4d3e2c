// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.nativead.api;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {

    private final ATAdInfo adInfo;
    private final CustomNativeAd customNativeAd;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeEventListener eventListener;
    private boolean impressed;

    NativeAd(ATAdInfo adInfo, CustomNativeAd customNativeAd) {
        this.adInfo = adInfo;
        this.customNativeAd = customNativeAd;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** Nothing to report to; prepare() reports the impression. */
    public void manualImpressionTrack() {
    }

    /** Renders through the renderer into adView and adds a close button that reports a dislike. */
    public void renderAdView(ATNativeAdView adView, ATNativeAdRenderer<? super CustomNativeAd> renderer) {
        View view = renderer.createView(adView.getContext(), adInfo.getNetworkFirmId());
        renderer.renderAdView(view, customNativeAd);
        adView.removeAllViews();
        StandIn.detach(view);
        adView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.addView(StandIn.closeButton(adView.getContext(), () -> {
            if (dislikeListener != null) {
                dislikeListener.onAdCloseButtonClick(adView, adInfo);
            }
        }), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Makes each given view report a click, and reports the impression once. */
    public void prepare(ATNativeAdView adView, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onAdClicked(adView, adInfo);
                    }
                });
            }
        }
        if (!impressed && eventListener != null) {
            impressed = true;
            eventListener.onAdImpressed(adView, adInfo);
        }
    }

    /**
     * Only drops the two listeners; TopOn's destory also releases the ad's own resources.
     */
    public void destory() {
        dislikeListener = null;
        eventListener = null;
    }
}
