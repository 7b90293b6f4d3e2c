/*
 * Singleton that opens the reward-video or splash screen and passes reward events on to one
 * listener. showRewardVideo and showSplash store the caller's listener at once. Only on
 * subscription do they create a fresh PublishSubject, start the activity in a new task and return
 * that subject. Results reach the subscriber only when other code gets the subject through
 * getResultSubject and emits TaskInfo values into it. Each RewardListener callback except
 * onProgress is forwarded to the stored listener when one is set, and a later show call replaces
 * both the listener and the subject.
 */
package com.example.signal.ads.core.manager;

import android.content.Context;
import android.content.Intent;

import com.example.signal.App;
import com.example.signal.ads.core.bean.TaskInfo;
import com.example.signal.ads.core.listener.RewardListener;
import com.example.signal.ads.core.util.AdLogger;
import com.example.signal.java.expand.widgets.RewardActivity;
import com.example.signal.java.expand.widgets.SplashActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 激励广告管理
 */
public final class RewardAdManager implements RewardListener {

    public static RewardAdManager getInstance() {
        if (null == instance) {
            synchronized (RewardAdManager.class) {
                if (null == instance) {
                    instance = new RewardAdManager();
                }
            }
        }
        return instance;
    }

    private static volatile RewardAdManager instance = null;

    /**
     * Receives every forwarded callback. setListener and each show call replace it; while it is
     * null, events are dropped.
     */
    private RewardListener listener;

    /**
     * Subject returned to the subscriber of the latest show call; getResultSubject creates it
     * lazily if no show call has run yet.
     */
    private PublishSubject<TaskInfo> resultSubject;

    /**
     * 广告SDK来源
     */
    private String adSource;


    @Override
    public void onError(int code, String error, String message) {
        if (null != listener) {
            listener.onError(code, error, message);
        }

    }

    @Override
    public void onMessage(String message) {
        if (null != listener) {
            listener.onMessage(message);
        }
    }

    /**
     * Progress events are not forwarded to the listener.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailed(String error) {
        if (null != listener) {
            listener.onFailed(error);
        }
    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * Producers emit results through this. A PublishSubject delivers only to observers already
     * subscribed, so items emitted before a show Observable is subscribed go to the previous
     * subject.
     */
    public PublishSubject<TaskInfo> getResultSubject() {
        if (null == resultSubject) {
            resultSubject = PublishSubject.create();
        }
        return resultSubject;
    }

    public void setAdSource(String adSource) {
        AdLogger.log("TaskManager","adSource:"+adSource);
        this.adSource = adSource;
    }

    /**
     * Accepts the flag and ignores it.
     */
    public void setVerbose(boolean verbose) {

    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing runs until subscription. The flatMap body then creates the subject before starting
     * RewardActivity and returns that same subject, so emissions after the start reach the
     * subscriber. The arguments travel as intent extras keyed id, scene, tips, gravity and
     * delaySecond.
     */
    public Observable<TaskInfo> showRewardVideo(final String id, final String scene, String tips, final int gravity, final int delaySecond, RewardListener listener) {
        this.listener = listener;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends TaskInfo>>() {
            @Override
            public Observable<? extends TaskInfo>
            call(String s) {
                resultSubject = PublishSubject.create();
                Context context  = App.getInstance().getContext();
                Intent intent = new Intent(context, RewardActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("scene",scene);
                intent.putExtra("tips",tips);
                intent.putExtra("gravity",gravity);
                intent.putExtra("delaySecond",delaySecond);

                // Starting an activity from a context that is not an activity requires the
                // new-task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return resultSubject;
            }
        });

    }

    /**
     * Passes gravity as 0.
     */
    public Observable<TaskInfo> showRewardVideo(String id, String scene, String tips, int delaySecond, RewardListener listener) {
        return showRewardVideo(id, scene, tips, 0, delaySecond,listener);
    }

    /**
     * Passes both gravity and delaySecond as 0.
     */
    public Observable<TaskInfo> showRewardVideoDefault(String id, String scene, String tips, RewardListener listener) {
        return showRewardVideo(id, scene, tips, 0, listener);
    }

    /**
     * 广告点击事件
     */
    @Override
    public void onClick() {
        if (null != listener) {
            listener.onClick();
        }
    }

    /**
     * 奖励验证事件
     */
    @Override
    public void onRewardVerify() {
        if (null != listener) {
            listener.onRewardVerify();
        }
    }

    @Override
    public void onSuccess() {
        if (null != listener) {
            listener.onSuccess();
        }
    }

    /**
     * Uses the same deferred pattern as showRewardVideo but opens SplashActivity with only the id
     * and scene extras.
     */
    public Observable<TaskInfo> showSplash(final String id, final String scene, RewardListener listener) {
        this.listener = listener;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends TaskInfo>>() {
            @Override
            public Observable<? extends TaskInfo>
            call(String s) {
                resultSubject = PublishSubject.create();
                Context context  = App.getInstance().getContext();
                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("scene",scene);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return resultSubject;
            }
        });
    }
}
