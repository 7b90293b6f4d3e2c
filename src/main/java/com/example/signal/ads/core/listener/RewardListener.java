/*
 * Callbacks for the reward flow: errors, messages, progress, failure, click, reward verification
 * and success. Unlike the other listeners, it does not extend AdListener.
 */
package com.example.signal.ads.core.listener;

public interface RewardListener {

    void onError(int code, String error, String message);
    void onMessage(String message);
    void onProgress(int progress);
    void onFailed(String error);
    void onClick();
    void onRewardVerify();
    void onSuccess();

}
