/*
 * Runs a rewarded-ad task for Flutter over the "task.method" channel. It shows a reward video,
 * records the task id the ad reports, then follows the offered app through download, installation
 * and time in the foreground until the task counts as done. One shared instance holds the per-task
 * flags, and each onMethodCall resets them, queries the status, or queries it while also trying to
 * resume or reload the ad. computeStatus reads download state from DownloadManager and foreground
 * time from App, resolveStatus turns that into the code returned as JSON, and sendEventType
 * reports progress back to Flutter.
 */
package com.example.signal.java.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.example.signal.App;
import com.example.signal.ads.core.bean.TaskInfo;
import com.example.signal.ads.core.listener.RewardListener;
import com.example.signal.ads.core.manager.AdManager;
import com.example.signal.ads.core.manager.DownloadManager;
import com.example.signal.ads.core.manager.RewardAdManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import rx.functions.Action1;

public class TaskPlugin implements MethodChannel.MethodCallHandler  {
    private MethodChannel channel;
    /**
     * Set the first time status 3 is seen and cleared only by reset, so later queries keep
     * returning 3 even if the download state changes.
     */
    private boolean completed;
    /**
     * Filled in asynchronously by the ad's TaskInfo callback; null or empty means no task is
     * running. The value "1" selects a separate path in computeStatus.
     */
    private String taskId;
    /**
     * Set when a reload finds the app already installed; it makes computeStatus treat task "1" as
     * installed from then on.
     */
    private boolean rewarded;
    private boolean blocked;
    /**
     * Set when a reload installs an APK that was already downloaded; for task "1" it moves
     * DownloadManager to status 3 on the next query.
     */
    private boolean cached;
    /// 完成任务所需的前台秒数
    private int timeoutSeconds = 20;
    /**
     * Copy of DownloadManager's package name, refreshed by each computeStatus call and used by
     * resolveStatus right after it.
     */
    private String packageName;

    // 单例模式
    private static volatile TaskPlugin instance;

    private TaskPlugin() {

    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static TaskPlugin getInstance() {
        if (instance == null) {
            synchronized(TaskPlugin.class) {
                if (instance == null) {
                    instance = new TaskPlugin();
                }
            }
        }
        return instance;
    }

    /**
        主方法，queryStatus
        sendEvent
            9 => 点击广告,
            10 => 开始安装安装包,
            12 => 应用已安装
     */
    private int resolveStatus(boolean reloadAd, String adId, String scene, String tips) {
        // Codes: 0 no task id, 1 package downloaded, 2 app installed, 3 done, 4 passed through, 5
        // blocked. computeStatus must run first because it also refreshes packageName, which is used
        // below.
        int status = computeStatus();
        // blocked takes priority over every other outcome and is checked before completed is
        // updated.
        if (blocked) {
            return 5;
        }
        if (3 == status) {
            completed = true;
        }

        if (completed || 3 == status) {
            return 3;
        }

        // With reloadAd, the method tries to resume where the user left off: open an installed
        // app, install a saved APK, or else show a new ad. In that last case it falls through and
        // returns the status computed above.
        if (reloadAd) {
            // 先查看是否安装完成，再查看是否有安装包文件，以便再次下载
            if (2 == status && DownloadManager.getInstance().isInstalled(this.getContext(), this.packageName)) {
                this.rewarded = true;
                // 状态改为完成安装
                this.sendEventType("12");
                // 马上跳转
                DownloadManager.getInstance().launchApp(this.getContext(), this.packageName);
                return 2;
            }

            // findExistingApk is keyed by task id. A null result means nothing was kept for this
            // task, and the method goes on to load an ad.
            File apkFile = DownloadManager.getInstance().findExistingApk(this.taskId);

            if (1 == status && apkFile != null) {
                this.cached = true;
                // 状态改为完成下载
                this.sendEventType("10");
                // 直接安装
                DownloadManager.getInstance().installApk(this.getContext(), apkFile);
                return 1;
            }

            // loadAd returns before the ad answers and the task id only arrives later, so this
            // query still returns the earlier status.
            this.loadAd(adId, scene, tips);
        } else {
            if (TextUtils.isEmpty(this.taskId)) {
                // 没有收到广告回调事件
                return 0;
            }

            if (2 == status
                    && DownloadManager.getInstance().isInstalled(this.getContext(), this.packageName)) {
                return 2;
            }

            File apkFile = DownloadManager.getInstance().findExistingApk(this.taskId);
            // Without reloadAd, a saved APK also turns status 2 into 1 when the package is not
            // installed. For example, status 2 with no installed package but an APK for the task
            // returns 1.
            if ((1 == status || 2 == status) && apkFile != null) {
                return 1;
            }

            if (4 == status) {
                return 4;
            }
        }

        return status;
    }


    /// Native与Flutter通讯
    private void invokeChannelMethod(String event, Object arguments) {
        // Events sent before register has run are dropped rather than queued.
        if (this.channel != null) {
            this.channel.invokeMethod(event, arguments);
        }
    }

    /// 自动广告加载
    private class AdLoader {
        /**
         * The task id arrives asynchronously. A callback without one clears taskId and the finished
         * flag, so the next query returns 0.
         */
        public void load(String adId, String scene, String tips) {
            RewardAdManager.getInstance()
                    .showRewardVideoDefault(adId, scene, tips, new RewardListener() {
                        @Override
                        public void onError(int code, String msg, String data) {
                        }

                        @Override
                        public void onMessage(String message) {
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onFailed(String rewardId) {
                        }

                        @Override
                        public void onClick() {
                            // Only the click is forwarded to Flutter, as event "9"; every other
                            // listener callback does nothing.
                            TaskPlugin.this.sendEventType("9");
                        }

                        @Override
                        public void onRewardVerify() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    })
                    .subscribe(new Action1<TaskInfo>() {
                        @Override
                        public void call(TaskInfo taskInfo) {
                            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getTaskId())) {
                                TaskPlugin.this.taskId = taskInfo.getTaskId();
                            } else {
                                TaskPlugin.this.taskId = null;
                                DownloadManager.getInstance().setFinished(false);
                            }
                            // The reward video is reset after every TaskInfo, whether or not it
                            // carried an id.
                            AdManager.getInstance().resetRewardVideo();
                        }
                    });
        }
    }

    /// 重置下载状态并加载广告
    private void loadAd(String adId, String scene, String tips) {
        // Both flags are cleared before the adId check, so even an empty ad id resets the download
        // state.
        DownloadManager.getInstance().setFinished(false);
        DownloadManager.getInstance().setCancelled(false);
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        new AdLoader().load(adId, scene, tips);
    }

    //////////判断状态/////////////////////////////////////////////////////

    /// 获取上下文
    private Context getContext() {
        return App.getInstance().getContext();
    }

    /// 确定状态
    private int computeStatus() {
        // packageName is refreshed on every call, even when there is no task id and the method
        // returns 0.
        boolean finished = DownloadManager.getInstance().isFinished();
        this.packageName = DownloadManager.getInstance().getPackageName();

        if (TextUtils.isEmpty(this.taskId)) {
            return 0;
        }

        // A finished download counts as done only when both checkDownloadFiles lookups return
        // null. The one exception is task "1" with no package name, which is done as soon as the
        // download is finished.
        File newDownloadFile = DownloadManager.getInstance().checkDownloadFiles("5");

        File newCacheApkFile = DownloadManager.getInstance().checkDownloadFiles("3");

        if ("1".equals(this.taskId)
                && finished && TextUtils.isEmpty(this.packageName)) {
            return 3;
        } else if (finished && newDownloadFile == null && newCacheApkFile == null) {
            return 3;
        } else {
            // Foreground time is truncated to whole seconds. For example, 19999 ms gives 19, which
            // is still below the default of 20, so the result is 2 rather than 3.
            int elapsedSeconds = (int)(App.getInstance().getForegroundMillis() / 1000);

            if ("1".equals(this.taskId)) {
                // For task "1", the installed state comes from one of three sources:
                // DownloadManager status 3 with a package, a cached install with a package, or an
                // earlier reward. Each of these then waits for timeoutSeconds of foreground time.
                if (3 == DownloadManager.getInstance().getStatus()
                        && !TextUtils.isEmpty(this.packageName)) {
                    if (elapsedSeconds >= this.timeoutSeconds) {
                        return 3;
                    }
                    return 2;
                } else if (!TextUtils.isEmpty(this.packageName) && this.cached) {
                    // Writes status 3 back to DownloadManager so that later queries take the first
                    // branch directly.
                    DownloadManager.getInstance().setStatus(3);

                    if (elapsedSeconds >= this.timeoutSeconds) {
                        return 3;
                    }
                    return 2;
                } else if (this.rewarded) {
                    if (elapsedSeconds >= this.timeoutSeconds) {
                        return 3;
                    }
                    return 2;
                } else {
                    // When none of those apply, DownloadManager status 4 ends the task at once,
                    // with no foreground time required.
                    if (4 == DownloadManager.getInstance().getStatus()) {
                        return 3;
                    }
                }
                return 1;
            } else {
                // Other task ids only need a package name. For example, task "7" with a package
                // and 25 s in the foreground returns 3, with 10 s it returns 2, and without a
                // package it returns 1.
                if (!TextUtils.isEmpty(this.packageName)) {
                    if (elapsedSeconds >= this.timeoutSeconds) {
                        return 3;
                    }
                    return 2;
                }
            }

            return 1;
        }
    }

    /// 重置状态
    private void reset() {
        // Clears every per-task field except packageName, which computeStatus reloads on each call.
        this.taskId = null;
        DownloadManager.getInstance().reset();
        DownloadManager.getInstance().setCancelled(false);
        this.completed = false;
        this.rewarded = false;
        this.cached = false;
        this.blocked = false;
    }

///////////////////////////////////////////////////////////////////////////
// 公开方法
///////////////////////////////////////////////////////////////////////////
    /// 插件注册
    public void register(FlutterEngine flutterEngine) {
        // Calling register again replaces the channel, so events go to the most recent engine,
        // while the singleton keeps its task state across engines.
        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "task.method");
        this.channel.setMethodCallHandler(this);
    }

    /// 发送事件状态到Flutter
    public void sendEventType(String event) {
        this.invokeChannelMethod("event_type", event);
    }

    /**
      返回 'status' => '$status',
      0 => '初始',
      1 => '安装包已下载、待安装',
      2 => '应用已安装',
      3 => '任务完成',
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Replies are JSON text built by hand with the code as a string, for example
        // {"status":"2"}.
        if ("queryStatus".equals(call.method)) {
            int event = call.argument("event");
            String tips = call.argument("tips");
            /**
             0 => '重置状态',
             1 => '查询状态',
             2 => '重新拉起广告',
             */
            String status = "0";
            switch (event) {
                case 0: {
                    reset();
                    if (result != null) {
                        result.success("{\"status\":\"" + status + "\"}");
                    }
                }
                break;
                case 1: {
                    // For event 1, the status is computed only when there is a Result to answer.
                    // Event 2 always runs resolveStatus, because it may install, launch or load an
                    // ad.
                    if (result != null) {
                        status = String.valueOf(resolveStatus(false, null, null, tips));
                        result.success("{\"status\":\"" + status + "\"}");
                    }
                }
                break;
                case 2: {
                    String id = call.argument("id");
                    String scene = call.argument("scene");
                    status = String.valueOf(resolveStatus(true, id, scene, tips));
                    if (result != null) {
                        result.success("{\"status\":\"" + status + "\"}");
                    }
                }
                break;
                default: {
                    if (result != null) {
                        // Unknown event values reply with error code "0".
                        result.error("0", "unknown 'event'", null);
                    }
                    break;
                }
            }
        }
    }
}
