/*
 * Adds a callback for a ready splash ad and a timeout event to the shared ad events.
 */
package com.example.signal.ads.core.listener;

import com.anythink.splashad.api.ATSplashAd;

public interface SplashListener extends AdListener{

    void onSplashReady(ATSplashAd ad);
    void onTimeout();
}
