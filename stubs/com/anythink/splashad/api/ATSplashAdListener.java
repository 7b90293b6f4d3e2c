// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATSplashAdListener {
    void onAdLoaded(boolean isTimeout);
    void onNoAdError(AdError error);
    void onAdShow(ATAdInfo adInfo);
    void onAdClick(ATAdInfo adInfo);
    void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo extraInfo);
    /** Part of the interface; the stand-in never times out. */
    void onAdLoadTimeout();
}
