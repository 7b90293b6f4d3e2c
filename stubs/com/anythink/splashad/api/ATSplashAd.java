// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {

    private final String placementId;
    private final ATSplashAdListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATAdInfo adInfo;
    private boolean ready;

    /**
     * The defaultConfig argument is ignored, so no default ad source config is used when loading
     * fails.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, String defaultConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void loadAd() {
        StandIn.answerLoad(() -> {
            adInfo = new ATAdInfo(placementId, "Splash");
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(false);
            }
        }, error -> {
            if (listener != null) {
                listener.onNoAdError(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Puts the placeholder into the container and reports show; does nothing when not ready. */
    public void show(Activity activity, ViewGroup container) {
        if (!ready || container == null) {
            return;
        }
        ready = false;
        ATAdInfo info = adInfo;
        FrameLayout view = new FrameLayout(activity);
        StandIn.fill(view, 0, () -> {
            if (listener != null) {
                listener.onAdClick(info);
            }
        }, () -> {
            if (StandIn.detach(view) && listener != null) {
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow(info);
        }
    }
}
