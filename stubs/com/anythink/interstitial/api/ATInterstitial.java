// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

public class ATInterstitial {

    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo adInfo;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        // A load succeeds whenever ATSDK.init has run; unlike the real SDK, no ad is fetched from
        // a network.
        StandIn.answerLoad(() -> {
            adInfo = new ATAdInfo(placementId, "Interstitial");
            ready = true;
            if (listener != null) {
                listener.onInterstitialAdLoaded();
            }
        }, error -> {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Adds the full-screen placeholder and reports show; not ready: a video error. */
    public void show(Activity activity) {
        if (!ready) {
            if (listener != null) {
                listener.onInterstitialAdVideoError(StandIn.notReady());
            }
            return;
        }
        ready = false;
        ATAdInfo info = adInfo;
        View[] shown = new View[1];
        shown[0] = StandIn.showFullScreen(activity, () -> {
            if (listener != null) {
                listener.onInterstitialAdClicked(info);
            }
        }, () -> {
            if (StandIn.detach(shown[0]) && listener != null) {
                listener.onInterstitialAdClose(info);
            }
        });
        if (listener != null) {
            listener.onInterstitialAdShow(info);
        }
    }
}
