/*
 * Adds a callback that hands over the loaded interstitial to the shared ad events.
 */
package com.example.signal.ads.core.listener;

import com.anythink.interstitial.api.ATInterstitial;

public interface InterstitialListener extends AdListener {

    void onAdLoaded(ATInterstitial ad);
}
