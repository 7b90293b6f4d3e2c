/*
 * Adds reward verification and a callback for a ready video to the shared ad events.
 */
package com.example.signal.ads.core.listener;

import com.anythink.rewardvideo.api.ATRewardVideoAd;

public interface RewardVideoListener extends AdListener{
    void onRewardVerify();
    void onAdReady(ATRewardVideoAd ad);
}
