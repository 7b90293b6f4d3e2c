/*
 * Bridges an ad SDK to Flutter: one main method channel takes init, show, cache and config calls
 * from Dart, and two platform view types render native and banner ads. Each show request builds a
 * fresh handler that opens its own per-format channel on the engine held by App and forwards the
 * SDK's listener callbacks to Dart as JSON-string events, posted through a Handler. The activity,
 * the main channel and the parsed AdConfig are static, shared through the singleton and replaced
 * on each initialize or initAdpop call. Ad statistics go back to Dart as adLog events on the main
 * channel.
 */
package com.example.signal.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.anythink.interstitial.api.ATInterstitial;
import com.example.signal.App;
import com.example.signal.ads.core.listener.InterstitialListener;
import com.example.signal.ads.core.listener.RewardListener;
import com.example.signal.ads.core.manager.RewardAdManager;
import com.example.signal.ads.core.bean.AdConfig;
import com.example.signal.ads.core.bean.AdInfo;
import com.example.signal.ads.core.bean.TaskInfo;
import com.example.signal.sdk.ads.util.AdConfigStore;
import com.example.signal.ads.core.util.AdLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rx.functions.Action1;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告与 Flutter 的方法通道管理
 */
public class AdManager implements MethodChannel.MethodCallHandler {

    /**
     * Bound to the looper of whichever thread constructs the singleton; postToMain posts there.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Static, so sendEvent reaches whichever engine initialize attached last; it is null until
     * then, and events sent before that are dropped.
     */
    private static MethodChannel methodChannel;
    /**
     * Used to load and show interstitials; isActivityAlive checks it before an ad is shown on it.
     */
    private static Activity activity;

    //广告存储配置
    private static AdConfig adConfig;

    private AdManager() {

    }

    private static volatile AdManager single = null;

    /**
     * Double-checked locking; the volatile field lets readers outside the lock see a fully built
     * instance.
     */
    public static AdManager getInstance() {
        if (single == null) {
            synchronized (AdManager.class) {
                if (single == null) {
                    single = new AdManager();
                }
            }
        }

        return single;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 向flutter发送消息
     *
     * @param method
     * @param arguments
     */
    public void sendEvent(String method, Object arguments) {
        // Calls invokeMethod directly on the calling thread, unlike dispatchEvent, which posts
        // through the Handler.
        if (methodChannel != null) {
            methodChannel.invokeMethod(method, arguments);
        }
    }

    /**
     * 注册广告视图与方法通道
     *
     * @param activity
     * @param flutterEngine
     */
    public void initialize(Activity activity, FlutterEngine flutterEngine) {
        // Overwrites the static activity, so a recreated MainActivity replaces the old one.
        AdManager.activity = activity;

        //原生视图注册
        new NativeViewFactory().register(flutterEngine, "1", "topon.native.view");
        // Each factory keeps its own slot string and hands it to every AdPlatformView it creates.
        new NativeViewFactory().register(flutterEngine, "3", "topon.banner.view");
        //方法通道，主要处理如：1.sdk初始化，2.展示广告
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "topon.method");
        // Setting this handler replaces any earlier handler for the same channel name on this
        // messenger.
        methodChannel.setMethodCallHandler(this);
    }

    //=======================================model区域===========================================


    private class ChannelHandler implements MethodChannel.MethodCallHandler {

        /**
         * Stays null when the no-argument constructor is used, which makes dispatchEvent do
         * nothing.
         */
        protected MethodChannel channel;
        protected String channelName;
        protected String adId;

        /**
         * Needs App's engine to be set already; a later handler with the same channel name takes
         * over that name's calls on the messenger.
         */
        public ChannelHandler(String channelName) {
            this.channelName = channelName;

            channel = new MethodChannel(App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger(), this.channelName);
            channel.setMethodCallHandler(this);
        }

        public ChannelHandler() {

        }

        /**
         * Per-format handlers only send events; calls arriving on their channels are ignored.
         */
        @Override
        public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        }

        /**
         * The channel is checked both before and after posting, so an event is dropped if it is
         * null at either point; the Throwable catch keeps a failing post from reaching the SDK
         * callback.
         */
        protected void dispatchEvent(String eventName, final Object data) {
            try {
                if (channel != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (channel != null) channel.invokeMethod(eventName, data);
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the no-argument constructor, so it opens no channel and only passes initialization on.
     */
    private class InitHandler extends ChannelHandler {

        public InitHandler() {
            super();
        }

        public void initSdk(String appId, String appKey, String appName, String appChannel) {
            // An empty channel falls back to the site id stored in AdConfigStore.
            if (TextUtils.isEmpty(appChannel)) {
                appChannel = AdConfigStore.getInstance().getAdInfo().getSiteId();
            }
            // Hands the ids and the resolved channel to the core manager's initSdkDefault, with
            // null as the last argument.
            com.example.signal.ads.core.manager.AdManager.getInstance().initSdkDefault(appId, appKey, appChannel, null);
        }
    }

    private class SplashHandler extends ChannelHandler {
        public SplashHandler() {
            super("topon.splash.view");
        }

        /**
         * adId is a field, so every callback reports the id of the latest show on this handler.
         */
        public void showSplash(String posId, String customRuleId) {
            adId = posId;
            RewardAdManager.getInstance().showSplash(posId, customRuleId, new RewardListener() {

                @Override
                public void onError(int code, String msg, String thirdCode) {
                    // JSONObject.quote escapes and wraps the message: adId p1 and msg timeout give
                    // {"id":"p1","message":"timeout"}, and a null msg becomes the string "null".
                    dispatchEvent("didError", String.format("{\"id\":\"%s\",\"message\":%s}", adId, JSONObject.quote(String.valueOf(msg))));
                }

                @Override
                public void onSuccess() {
                    dispatchEvent("didSuccess", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onMessage(String scene) {
                    dispatchEvent("didShow", String.format("{\"id\":\"%s\",\"scene\":\"%s\"}", adId, scene));
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFailed(String thirdCode) {
                    // onFailed reaches Dart as didClose, not didError.
                    dispatchEvent("didClose", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onClick() {
                    dispatchEvent("didClick", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onRewardVerify() {
                    dispatchEvent("didRewardVerify", String.format("{\"id\":\"%s\"}", adId));
                }
            }).subscribe(new Action1<TaskInfo>() {
                @Override
                public void call(TaskInfo taskInfo) {
                    // Clears the listener on the shared RewardAdManager when the observable emits,
                    // then reports the close.
                    RewardAdManager.getInstance().setListener(null);
                    dispatchEvent("didClose", String.format("{\"id\":\"%s\"}", adId));
                }
            });
        }
    }

    private class VideoHandler extends ChannelHandler {
        public VideoHandler() {
            super("topon.method.video");
        }

        public void showVideo(String posId, String customRuleId, String tips, int gravity, int delaySecond) {
            AdLogger.log("GMManager", "show-->id:" + posId + ",scene:" + customRuleId + ",tips:" + tips + ",gravity:" + gravity + ",delaySecond:" + delaySecond);
            adId = posId;
            RewardAdManager.getInstance().showRewardVideo(posId, customRuleId, tips, gravity, delaySecond, new RewardListener() {

                @Override
                public void onError(int code, String msg, String thirdCode) {
                    dispatchEvent("didError", String.format("{\"id\":\"%s\",\"message\":%s}", adId, JSONObject.quote(String.valueOf(msg))));
                }

                @Override
                public void onSuccess() {
                    dispatchEvent("didSuccess", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onRewardVerify() {
                    dispatchEvent("didRewardVerify", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onMessage(String scene) {
                    dispatchEvent("didShow", String.format("{\"id\":\"%s\",\"scene\":\"%s\"}", adId, scene));
                    // Besides didShow, the show is logged through reportAdEvent, which sends an
                    // adLog event on the main channel.
                    AdManager.getInstance().reportAdEvent("8", scene, "4", adId);//上报展示
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFailed(String ecpm) {
                    // An empty ecpm is sent as "0": null or "" with adId p1 gives
                    // {"id":"p1","ecpm":"0"}.
                    ecpm = TextUtils.isEmpty(ecpm) ? "0" : ecpm;
                    dispatchEvent("didClose", String.format("{\"id\":\"%s\",\"ecpm\":\"%s\"}", adId, ecpm));
                }

                @Override
                public void onClick() {
                    dispatchEvent("didClick", String.format("{\"id\":\"%s\"}", adId));
                }

            }).subscribe(new Action1<TaskInfo>() {

                @Override
                public void call(TaskInfo taskInfo) {
                    RewardAdManager.getInstance().setListener(null);
                    // A null TaskInfo reports ecpm "0"; otherwise its count string is sent as the
                    // ecpm.
                    String ecpm = taskInfo != null ? taskInfo.getCount() : "0";
                    dispatchEvent("didClose", String.format("{\"id\":\"%s\",\"ecpm\":\"%s\"}", adId, ecpm));
                }
            });
        }
    }

    private class InterstitialHandler extends ChannelHandler {
        public InterstitialHandler() {
            super("topon.method.model");
        }

        public void showInterstitial(String posId, String scene) {
            adId = posId;
            // This class shows the interstitial itself in onAdLoaded, on the activity captured in
            // initialize.
            com.example.signal.ads.core.manager.AdManager.getInstance().loadInterstitial(AdManager.this.getActivity(), posId, scene, new InterstitialListener() {


                @Override
                public void onError(int code, String msg, String thirdCode) {
                    dispatchEvent("didError", String.format("{\"id\":\"%s\",\"message\":%s}", adId, JSONObject.quote(String.valueOf(msg))));
                }

                @Override
                public void onAdLoaded(ATInterstitial interstitial) {

                    // A finished or missing activity, or a null ad, turns a successful load into
                    // didError, and the ad is not shown.
                    if (!AdManager.this.isActivityAlive() || interstitial == null) {
                        dispatchEvent("didError", String.format("{\"id\":\"%s\",\"message\":\"%s\"}", adId, "activity is finish or ad not exist!"));
                        return;
                    }
                    interstitial.show(AdManager.activity);
                    // didSuccess follows the show call; didShow comes separately through onShow.
                    dispatchEvent("didSuccess", String.format("{\"id\":\"%s\"}", adId));

                }

                @Override
                public void onShow() {
                    dispatchEvent("didShow", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onClick() {
                    dispatchEvent("didClick", String.format("{\"id\":\"%s\"}", adId));
                }

                @Override
                public void onClose() {
                    dispatchEvent("didClose", String.format("{\"id\":\"%s\"}", adId));
                }
            });
        }
    }


    /**
     * Fixes status "3", error code "0" and an empty extra. An empty adCode drops the report in
     * logAd.
     */
    public void reportAdEvent(String type, String scene, String adType, String adCode) {
        logAd(type, scene, adType, adCode, "3", "0", "");
    }

    /**
     * One factory per view type; register sets adSlot and messenger, and every view it creates
     * reads them.
     */
    private class NativeViewFactory extends PlatformViewFactory {
        private BinaryMessenger messenger;
        private String adSlot;

        public NativeViewFactory() {
            super(new StandardMessageCodec());
        }

        public void register(FlutterEngine flutterEngine, String adSlot, String id) {

            if (flutterEngine == null) return;

            this.adSlot = adSlot;

            // Returns before touching the view registry when the shim registry already reports a
            // plugin under this id.
            if (new ShimPluginRegistry(flutterEngine).hasPlugin(id)) {
                //registered already
                return;
            }

            messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(id, this);
        }

        @Override
        public PlatformView create(Context context, int viewId, Object args) {
            // Creation args that are not a Map are passed on as null.
            return new com.example.signal.java.expand.widgets.AdPlatformView(new com.example.signal.java.expand.widgets.AdView(context), messenger, viewId, (args instanceof Map ? (Map) args : null), adSlot);
        }
    }

    /**
     * 当前 Activity 是否存活
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 统计事件上报
     */
    private void logAd(String source, String scene, String type, String adCode, String status, String code, String extra) {
        // Nothing is sent without adCode and status. An empty scene becomes position "9":
        // reportAdEvent("8", "", "4", "p1") logs ad_position "9" and ad_status "3".
        if (TextUtils.isEmpty(adCode) || TextUtils.isEmpty(status)) return;
        String position = TextUtils.isEmpty(scene) ? "9" : scene;

        JSONObject jsonObject = new JSONObject();
        try {
            // Site and soft ids are read from AdConfigStore at send time; a JSONException from any
            // put drops the whole event.
            AdInfo adInfo = AdConfigStore.getInstance().getAdInfo();
            jsonObject.put("ad_source", source);
            jsonObject.put("ad_type", type);
            jsonObject.put("ad_code", adCode);
            jsonObject.put("ad_position", position);
            jsonObject.put("site_id", adInfo.getSiteId());
            jsonObject.put("soft_id", adInfo.getSoftId());
            jsonObject.put("ad_status", status);
            jsonObject.put("error_code", code);
            jsonObject.put("event", extra);
            jsonObject.put("package_name", "com.nonflammable.epidemic.signal");
            jsonObject.put("app_version", "40008");
            jsonObject.put("ad_log_type", "3");
            // The payload is the JSON text, not a map, so Dart receives a string under adLog.
            sendEvent("adLog", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads only, passing null for scene and listener; an empty type or id, or a type other
     * than 6, 2 or 4, does nothing.
     */
    private void cacheAd(String type, String id) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) return;
        if ("6".equals(type)) {

            com.example.signal.ads.core.manager.AdManager.getInstance().loadSplash(id, null, null);

        } else if ("2".equals(type)) {

            com.example.signal.ads.core.manager.AdManager.getInstance().loadInterstitial(getActivity(), id, null, null);

        } else if ("4".equals(type)) {

            com.example.signal.ads.core.manager.AdManager.getInstance().loadRewardVideo(id, null, null);
        }
    }

    /**
     * Plain show with no tips, gravity or delay, used for splash and interstitial.
     */
    private void showAd(String type, String id, String scene) {
        showAdWithOptions(type, id, scene, null, 0, 0);
    }

    /**
     * Each call builds a new handler, which for splash and video reopens the per-format channel;
     * unknown types or an empty type or id do nothing.
     */
    private void showAdWithOptions(String type, String id, String scene, String showTips, int gravity, int delaySecond) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) return;
        if ("6".equals(type)) {

            new SplashHandler().showSplash(id, scene);

        } else if ("4".equals(type)) {

            new VideoHandler().showVideo(id, scene, showTips, gravity, delaySecond);

        } else if ("2".equals(type)) {

            new InterstitialHandler().showInterstitial(id, scene);
        }
    }

    private int getIntArgument(MethodCall call, String key) {
        try {
            // Unboxes an Integer; a missing key gives 0, and any other type, such as a Long, fails
            // the cast and is caught, also giving 0.
            return call.hasArgument(key) ? (int) call.argument(key) : 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getStringArgument(MethodCall call, String key) {
        try {
            // Gives null when the key is missing or its value is not a String.
            return call.hasArgument(key) ? call.argument(key) : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 需要代码跑在主线程的操作，使用该方法可以统一处理
     */
    private void postToMain(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }
        // Runs later on that looper, so events reach Dart after the SDK callback returns, in the
        // order they were posted.
        handler.post(runnable);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        AdLogger.log("GMManager", "onMethodCall:call-->method:" + call.method + ",arguments:" + call.arguments);
        if ("initSDK".equals(call.method)) {

            // initSDK needs key; without it nothing is initialized, but the call still succeeds.
            if (call.argument("key") != null) {

                new InitHandler().initSdk(call.argument("key"),
                        call.argument("sec"),
                        call.argument("appName"),
                        call.argument("appChannel")
                );
            }

        } else if ("showSplash".equals(call.method)) {                //展示开屏
            // showVideo reads its optional values through the guarded helpers, while showSplash
            // and showModel read id and scene directly.
            showAd("6", call.argument("id"), call.argument("scene"));

        } else if ("showModel".equals(call.method)) {               //展示插屏
            showAd("2", call.argument("id"), call.argument("scene"));

        } else if ("showVideo".equals(call.method)) {               //展示激励
            showAdWithOptions(
                    "4",
                    call.argument("id"),
                    getStringArgument(call, "scene"),
                    getStringArgument(call, "tips"),
                    getIntArgument(call, "gravity"),
                    getIntArgument(call, "delaySecond")
            );

        } else if ("cache".equals(call.method)) {

            cacheAd(call.argument("type"), call.argument("id"));
        } else if ("initAdpop".equals(call.method)) {

            if (call.arguments != null) {
                try {
                    // The arguments must be a JSON string; a parse or cast failure is printed and
                    // leaves the previous adConfig in place.
                    adConfig = new Gson().fromJson((String) call.arguments, new TypeToken<AdConfig>() {
                    }.getType());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Every method, unknown ones included, is answered with true once dispatched; show
        // outcomes arrive later as events on the per-format channels.
        if (result != null) result.success(true);
    }
}
