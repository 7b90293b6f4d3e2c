/*
 * Keeps a process-wide handle to the Application and measures how long the app stayed in the
 * background: started activities are counted, the time is stamped when the count falls to zero,
 * and the gap is worked out when it rises back to one. It also holds the FlutterEngine that
 * MainActivity stores and the ad channel handlers read.
 */
package com.example.signal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class App extends Application implements Application.ActivityLifecycleCallbacks {


    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static volatile App instance;

    // 全局 FlutterEngine
    private FlutterEngine flutterEngine;
    // 最近一次所有 Activity 都进入后台的时间
    private long stoppedAt;
    /**
     * Number of activities started but not yet stopped; zero means every activity is in the
     * background.
     */
    private int activityCount = 0;
    // 回到前台时，距上次进入后台的毫秒数
    private long foregroundMillis;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
        stoppedAt = 0;
        foregroundMillis = 0;
    }

    public static App getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        foregroundMillis = 0L;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Only the 0-to-1 step counts, and a stoppedAt of 0 skips the very first start: stopped at
        // 1000 and started again at 4000 gives 3000.
        if (activityCount == 1 && stoppedAt > 0) {
            foregroundMillis = System.currentTimeMillis() - stoppedAt;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if (activityCount == 0) {
            stoppedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public long getForegroundMillis() {
        return foregroundMillis;
    }

    public FlutterEngine getFlutterEngine() { return flutterEngine; }

    public void setFlutterEngine(FlutterEngine engine) {
        this.flutterEngine = engine;
    }

    /**
     * Stamps the stop time without touching the count, so the next 0-to-1 start measures from
     * here.
     */
    public void markStopped() {
        stoppedAt = System.currentTimeMillis();
    }
}
