// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.HashMap;
import java.util.Map;

/** The banner is the placeholder view itself; callbacks go to the listener set at the time. */
public class ATBannerView extends FrameLayout {

    private String placementId;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATBannerListener listener;
    private ATAdInfo adInfo;
    private boolean loaded;
    private boolean showReported;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        // The answer depends only on ATSDK's init flag and no network request is made, unlike the
        // real TopOn banner, which fetches an ad from its networks.
        StandIn.answerLoad(() -> {
            if (destroyed) {
                return;
            }
            adInfo = new ATAdInfo(placementId, "Banner");
            loaded = true;
            showReported = false;
            StandIn.fill(this, extraHeight(), this::reportClick, this::close);
            if (listener != null) {
                listener.onBannerLoaded();
            }
            if (isAttachedToWindow()) {
                reportShow();
            }
        }, error -> {
            if (!destroyed && listener != null) {
                listener.onBannerFailed(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShow();
    }

    private void reportShow() {
        if (loaded && !showReported && !destroyed) {
            showReported = true;
            if (listener != null) {
                listener.onBannerShow(adInfo);
            }
        }
    }

    private void reportClick() {
        if (loaded && !destroyed && listener != null) {
            listener.onBannerClicked(adInfo);
        }
    }

    private void close() {
        if (!loaded || destroyed) {
            return;
        }
        loaded = false;
        removeAllViews();
        if (listener != null) {
            listener.onBannerClose(adInfo);
        }
    }

    /** key_height in px when positive, else 0 (wrap content with a minimum height). */
    private int extraHeight() {
        Object height = localExtra != null ? localExtra.get("key_height") : null;
        return height instanceof Number number ? Math.max(number.intValue(), 0) : 0;
    }
}
