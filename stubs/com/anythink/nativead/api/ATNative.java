// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.HashMap;
import java.util.Map;

public class ATNative {

    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        // The ad gets fixed placeholder texts with no network request, unlike the real SDK, and
        // localExtra is never read.
        StandIn.answerLoad(() -> {
            nativeAd = new NativeAd(new ATAdInfo(placementId, "Native"), new CustomNativeAd(
                    "Ad title", "Ad for placement " + placementId, "Install", "TopOn stand-in"));
            if (listener != null) {
                listener.onNativeAdLoaded();
            }
        }, error -> {
            if (listener != null) {
                listener.onNativeAdLoadFail(error);
            }
        });
    }

    /** The loaded ad; null before a load succeeded. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
