/*
 * Screen for one splash ad. It builds an empty frame as its content, asks AdManager to load the
 * splash with the intent's id and scene, and shows the ad inside that frame once it is ready.
 * Events go to RewardAdManager; close, timeout and error all end in finishWithResult.
 */
package com.example.signal.java.expand.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.anythink.splashad.api.ATSplashAd;
import com.example.signal.ads.core.bean.TaskInfo;
import com.example.signal.ads.core.listener.SplashListener;
import com.example.signal.ads.core.manager.AdManager;
import com.example.signal.ads.core.manager.RewardAdManager;

/**
 * Shows one splash ad started by RewardAdManager.showSplash and forwards its events to
 * RewardAdManager. On dismiss, timeout or error it puts one TaskInfo on the result subject.
 */
public class SplashActivity extends Activity {
    private FrameLayout container;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container exists before loading starts, since onSplashReady shows the ad into it.
        container = new FrameLayout(this);
        setContentView(container);
        final String scene = getIntent().getStringExtra("scene");

        AdManager.getInstance().loadSplash(getIntent().getStringExtra("id"), scene, new SplashListener() {
            @Override
            public void onSplashReady(ATSplashAd ad) {
                RewardAdManager.getInstance().onSuccess();
                ad.show(SplashActivity.this, container);
            }

            @Override
            public void onShow() {
                RewardAdManager.getInstance().onMessage(scene);
            }

            @Override
            public void onClick() {
                RewardAdManager.getInstance().onClick();
            }

            @Override
            public void onClose() {
                finishWithResult();
            }

            @Override
            public void onTimeout() {
                finishWithResult();
            }

            @Override
            public void onError(int code, String error, String message) {
                RewardAdManager.getInstance().onError(code, error, message);
                finishWithResult();
            }
        });
    }

    private void finishWithResult() {
        if (done) return;
        // Only the first close, timeout or error emits a result; later ones return early.
        done = true;
        // The TaskInfo here is always empty; unlike RewardActivity, clicks add no task id.
        RewardAdManager.getInstance().getResultSubject().onNext(new TaskInfo());
        finish();
    }
}
