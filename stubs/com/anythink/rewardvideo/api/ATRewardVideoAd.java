// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

public class ATRewardVideoAd {

    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAppDownloadListener downloadListener;
    private ATAdInfo adInfo;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** Kept only: the stand-in never downloads. */
    public void setAdDownloadListener(ATAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void load() {
        StandIn.answerLoad(() -> {
            adInfo = new ATAdInfo(placementId, "RewardedVideo");
            ready = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }, error -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Adds the full-screen placeholder, then reports play start and reward; not ready: play failed. */
    public void show(Activity activity) {
        if (!ready) {
            if (listener != null) {
                listener.onRewardedVideoAdPlayFailed(StandIn.notReady(), new ATAdInfo(placementId, "RewardedVideo"));
            }
            return;
        }
        ready = false;
        ATAdInfo info = adInfo;
        View[] shown = new View[1];
        shown[0] = StandIn.showFullScreen(activity, () -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayClicked(info);
            }
        }, () -> {
            if (StandIn.detach(shown[0]) && listener != null) {
                listener.onRewardedVideoAdClosed(info);
            }
        });
        // Play end is never reported and the reward comes as soon as play starts, while in the
        // TopOn SDK both follow the video's playback.
        if (listener != null) {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
        }
    }
}
