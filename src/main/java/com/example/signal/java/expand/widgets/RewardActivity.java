/*
 * Screen hosting one reward video. It asks AdManager to load the ad with the intent's id and
 * scene, shows the ad as soon as it is ready, and forwards each ad event to RewardAdManager. Tips
 * from the intent appear once the video is on screen, and ad-specific tips appear after a click.
 * An error and a close both lead to finishWithResult, which emits the result and finishes.
 */
package com.example.signal.java.expand.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.example.signal.ads.core.bean.TaskInfo;
import com.example.signal.ads.core.listener.RewardVideoListener;
import com.example.signal.ads.core.manager.AdManager;
import com.example.signal.ads.core.manager.RewardAdManager;
import com.example.signal.ads.core.manager.RewardTipsManager;

/**
 * Plays one reward video started by RewardAdManager.showRewardVideo, forwards its events to
 * RewardAdManager and, when it closes or fails, puts one TaskInfo on the result subject. The task
 * id is the ad source once the ad was clicked.
 */
public class RewardActivity extends Activity {
    private String scene;
    private boolean clicked;
    /**
     * Set by the first finishWithResult, so an error followed by a close emits only one result.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        scene = intent.getStringExtra("scene");
        final String tips = intent.getStringExtra("tips");
        // When these extras are missing, gravity and delay both default to 0.
        final int gravity = intent.getIntExtra("gravity", 0);
        final int delaySecond = intent.getIntExtra("delaySecond", 0);

        AdManager.getInstance().loadRewardVideo(intent.getStringExtra("id"), scene, new RewardVideoListener() {
            @Override
            public void onAdReady(ATRewardVideoAd ad) {
                RewardAdManager.getInstance().onSuccess();
                ad.show(RewardActivity.this);
            }

            @Override
            public void onShow() {
                RewardAdManager.getInstance().onMessage(scene);
                if (!TextUtils.isEmpty(tips)) {
                    RewardTipsManager.getInstance().showTips(RewardActivity.this, gravity, delaySecond, tips);
                }
            }

            @Override
            public void onClick() {
                // Recorded before the tips are shown, so finishWithResult, which may run later,
                // knows to attach the ad source.
                clicked = true;
                RewardAdManager.getInstance().onClick();
                RewardTipsManager.getInstance().showAdTips(RewardAdManager.getInstance().getAdSource());
            }

            @Override
            public void onRewardVerify() {
                RewardAdManager.getInstance().onRewardVerify();
            }

            @Override
            public void onError(int code, String error, String message) {
                RewardAdManager.getInstance().onError(code, error, message);
                finishWithResult();
            }

            @Override
            public void onClose() {
                finishWithResult();
            }
        });
    }

    private void finishWithResult() {
        if (done) return;
        done = true;
        // Tips are cancelled before the activity finishes, so none stay tied to this activity.
        RewardTipsManager.getInstance().cancelTips(this);
        TaskInfo taskInfo = new TaskInfo();
        // Without a click the TaskInfo keeps its default task id.
        if (clicked) {
            taskInfo.setTaskId(RewardAdManager.getInstance().getAdSource());
        }
        RewardAdManager.getInstance().getResultSubject().onNext(taskInfo);
        finish();
    }
}
