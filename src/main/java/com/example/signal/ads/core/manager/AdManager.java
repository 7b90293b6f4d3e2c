/*
 * Wraps the ad SDK behind one process-wide singleton that initializes the SDK once and loads
 * banner, native, interstitial, splash and rewarded-video ads. It turns SDK listener events into
 * calls on the app's own listener interfaces. Each banner and native request gets a fresh private
 * loader object. Interstitial, splash and rewarded ads are kept in fields next to the latest
 * callback, so a repeated request can reuse a pending or ready ad and send its events to the new
 * caller. Failures report a converted error code and a context string built from a per-type prefix
 * and the postId. Rewarded-video clicks and download events also update shared state in
 * DownloadManager and RewardAdManager, and a 20-second handler task marks a click finished unless
 * a download event arrived first.
 */
package com.example.signal.ads.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.example.signal.App;
import com.example.signal.ads.core.listener.AdListener;
import com.example.signal.ads.core.listener.InterstitialListener;
import com.example.signal.ads.core.listener.NativeListener;
import com.example.signal.ads.core.listener.RewardVideoListener;
import com.example.signal.ads.core.listener.SplashListener;
import com.example.signal.sdk.ads.util.AdConfig;
import com.example.signal.ads.core.util.AdLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告管理
 */

public final class AdManager{
    /**
     * Written only inside the synchronized block of getInstance; it is volatile so the
     * unsynchronized first check sees a fully built instance.
     */
    private static volatile AdManager instance;
    /**
     * Set by a successful initSdk and never cleared, so every later initSdk call only reports an
     * error.
     */
    private boolean initialized = false;

    /**
     * Holds the pending or shown splash ad and the listener its events go to; resetSplash clears
     * both after failure, dismissal or timeout.
     */
    private ATSplashAd splashAd;
    private SplashListener splashCallback;

    /**
     * Non-null while the interstitial is loading, ready or showing, and nulled on load failure,
     * video error or close so the next loadInterstitial builds a new one. The callback field
     * beside it is read when each event fires, so replacing it redirects the events of the
     * existing ad.
     */
    private ATInterstitial interstitialAd;
    private InterstitialListener interstitialCallback;

    /**
     * Holds the current rewarded-video ad and its listener; the listener methods read these fields
     * when they fire and do not capture them at load time.
     */
    private ATRewardVideoAd rewardVideoAd;
    private RewardVideoListener rewardCallback;

    /**
     * Created lazily by getHandler and bound to the looper of the first thread that asks for it;
     * cancelPendingCallbacks clears every message on it.
     */
    private Handler handler;

    /**
     * 封装的自定义Banner加载器
     */
    private class BannerAdLoader {
        /**
         * loadBanner creates a new loader on each call, so each banner keeps its own view and
         * callback and concurrent banner requests do not overwrite each other.
         */
        private ATBannerView bannerView;
        private NativeListener callback;

        /**
         * Builds the view, sizes it, attaches a listener and starts the request; results arrive
         * later through the listener.
         */
        public void load(Context context, final String postId,
                         float width, float height, NativeListener listener) {
            this.callback = listener;
            bannerView = new ATBannerView(context);
            bannerView.setPlacementId(postId);
            //广告展示参数
            Map<String, Object> extra = new HashMap<>();
            // Sizes reach the SDK in pixels, converted from the dp values the caller supplies.
            extra.put("key_width", AdConfig.getInstance().toPx(width));
            extra.put("key_height", AdConfig.getInstance().toPx(height));
            bannerView.setLocalExtra(extra);
            // A height of zero or less falls back to WRAP_CONTENT; for example, width 320 with
            // height 0 gives a fixed pixel width and a height that wraps the loaded banner.
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(AdConfig.getInstance().toPx(width),
                    (height > 0 ? AdConfig.getInstance().toPx(height) : ViewGroup.LayoutParams.WRAP_CONTENT)));
            // Only load, failure and close are forwarded to the callback; clicks, shows and
            // auto-refresh events are ignored.
            bannerView.setBannerAdListener(new ATBannerListener(){
                @Override
                public void onBannerLoaded() {
                    if (callback != null){
                        callback.onBannerReady(bannerView);
                    }
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    if (callback != null){
                        // The context string uses the same banner prefix that loadBanner uses for
                        // an empty postId, so both error paths share one tag per ad type.
                        callback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_3_" + postId);
                    }
                    // The view is dropped after failure or close and the loader is not reused, so
                    // a new banner needs a new loadBanner call.
                    bannerView = null;
                }

                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {

                }

                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {

                }

                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    if (callback != null){
                        callback.onClose();
                    }
                    bannerView = null;
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {

                }
            });

            // Called last so the size extras and listener are in place before the request starts.
            bannerView.loadAd();
        }
    }

    /**
     * 封装的自定义信息流广告加载器
     */
    private class NativeAdLoader {
        /**
         * Per-request native loader that mirrors BannerAdLoader: each loadNative call owns its own
         * ATNative and callback.
         */
        private ATNative nativeAd;
        private NativeListener callback;

        /**
         * Creates the native request with its listener, then sets the size extras and starts the
         * request.
         */
        public void load(Activity activity, final String postId, int type,
                         float width, NativeListener listener){
            this.callback = listener;
            // The anonymous listener reads the nativeAd field, which is assigned once this
            // constructor returns; it is read only when a load event fires.
            nativeAd = new ATNative(activity, postId, new ATNativeNetworkListener() {

                @Override
                public void onNativeAdLoaded() {
                    if (callback != null){
                        callback.onNativeReady(nativeAd);
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    // The failed request object is dropped before the error is reported.
                    nativeAd = null;
                    if (callback != null){
                        callback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_1_" + postId);
                    }
                }
            });

            //广告展示参数
            Map<String, Object> extra = new HashMap<>();
            extra.put("key_width", AdConfig.getInstance().toPx(width));
            // Only the width is converted to pixels; the height is passed as 0.
            extra.put("key_height", 0);
            nativeAd.setLocalExtra(extra);
            nativeAd.makeAdRequest();
        }
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 转换错误码
     */
    private int toErrorCode(AdError adError){
        // A null error maps to 0, the same code the load methods report for their own argument
        // checks; any other error code is converted by AdConfig.
        if (adError == null){
            return 0;
        }

        return AdConfig.getInstance().convertErrorCode(adError.getCode());
    }

    /**
     * 设置开屏广告回调接口
     * @param callback
     */
    public void setSplashCallback(SplashListener callback){
        // Replaces the listener that splash events go to, even for an ad already loading;
        // loadSplash also overwrites this field on each call.
        splashCallback = callback;
    }

    /**
     * Returns the constant string "0" and does not ask the SDK.
     */
    public String getSdkVersion() {
        return "0";
    }

    /**
     * Lazily creates the shared handler on the current thread's looper; callers on any thread then
     * get the handler bound to the first caller's looper.
     */
    public Handler getHandler() {
        if (null == handler) {
            handler = new Handler(Looper.myLooper());
        }
        return handler;
    }

    /**
     * Returns null before any loadSplash and after resetSplash.
     */
    public ATSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * 初始化Ads SDK
     */
    public void initSdk(Context context, String appKey, String appSecret, String extra,
                        final boolean debug, AdListener callback) {
        // Checks run in order: a repeat call reports "sdk repeat init", then an empty key or
        // secret reports an error, and only after both pass is the SDK initialized; on each early
        // return initialized is left unchanged.
        if (initialized) {
            if (callback != null) {
                callback.onError(0, "sdk repeat init", null);
            }
            return;
        }

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            if (callback != null) {
                callback.onError(0, "appKey or appSecrecy is avail", null);
            }
            return;
        }
        // The single debug flag switches both the ad logo marker and network logging.
        ATSDK.init(context, appKey, appSecret);
        //广告角標
        ATSDK.setAdLogoVisible(debug);
        //广告log
        ATSDK.setNetworkLogDebug(debug);

        // Set only after the SDK calls return; success is reported through the listener's onShow.
        initialized = true;
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * Convenience entry point that uses the application context and always sets debug to true.
     */
    public void initSdkDefault(String appKey, String appSecret, String extra,
                               AdListener callback){
        initSdkWithAppContext(appKey, appSecret, extra, true, callback);
    }


    /**
     * Takes the context from App, so callers without a Context can initialize.
     */
    public void initSdkWithAppContext(String appKey, String appSecret, String extra,
                                      boolean debug, AdListener callback){
        initSdk(App.getInstance().getContext(), appKey, appSecret, extra, debug, callback);
    }

    /**
     * 自定义Banner广告，参数为分辨率：宽单位dp
     * @param postId：必填字段，广告postid
     *
     * @param callback：选填字段，广告监听回调
     */
    public void loadBanner(Context context, String postId,
                           float width, float high, NativeListener callback){
        // Only the postId is validated here. A null postId still builds a context string by Java
        // concatenation, giving "8_3_null".
        if (TextUtils.isEmpty(postId)){
            if (callback != null){
                callback.onError(0, "postid is empty", "8_3_"+postId);
            }
            return;
        }

        BannerAdLoader loader = new BannerAdLoader();
        loader.load(context, postId, width, high, callback);
    }

    /**
     * 加载插屏广告
     * @param postId：必填字段，广告postid
     *
     * @param callback：选填字段，广告监听回调
     */
    public void loadInterstitial(Context context, final String postId, String extra,
                                 InterstitialListener callback) {
        // postId is checked before context, so a call with both missing reports only the postId
        // error.
        if (TextUtils.isEmpty(postId)) {
            if (callback != null) {
                callback.onError(0, "postid is empty", "8_2_" + postId);
            }
            return;
        }
        if (context == null){
            if (callback != null) {
                callback.onError(0, "context is null", "8_2_" + postId);
            }
            return;
        }

        // The callback is replaced before the existing-ad check, so a second call while the first
        // ad is still loading takes over its events and the first caller hears nothing more.
        interstitialCallback = callback;
        if (interstitialAd != null){
            // Still loading: its listener reports to the callback set above.
            if (callback != null && interstitialAd.isAdReady()){
                callback.onAdLoaded(interstitialAd);
            }
            return;
        }

        // Only one interstitial exists at a time, so a different postId passed while one is
        // pending is ignored until that ad is cleared.
        interstitialAd = new ATInterstitial(context, postId);
        interstitialAd.setAdListener(new ATInterstitialListener(){
            @Override
            public void onInterstitialAdLoaded() {
                if (interstitialCallback != null){
                    interstitialCallback.onAdLoaded(interstitialAd);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (interstitialCallback != null){
                    interstitialCallback.onError(toErrorCode(adError),
                            adError.getFullErrorInfo(), "8_2_" + postId);
                }
                // Clearing the ad after failure, close or video error lets the next
                // loadInterstitial build a fresh ad instead of reusing a finished one.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                if (interstitialCallback != null){
                    interstitialCallback.onClick();
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                if (interstitialCallback != null){
                    interstitialCallback.onShow();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (interstitialCallback != null){
                    interstitialCallback.onClose();
                }
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (interstitialCallback != null){
                    // Video errors report the short description, while load failures report the
                    // full error info.
                    interstitialCallback.onError(toErrorCode(adError), adError.getDesc(), "8_2_" + postId);
                }
                interstitialAd = null;
            }
        });

        // The listener is attached before load starts, so no early event is lost.
        interstitialAd.load();
    }

    /**
     * 加载开屏广告
     * @param postId：必填字段，广告postid
     *
     * @param listener：选填字段，广告监听回调
     */
    public void loadSplash(final String postId, String extra, SplashListener listener){
        // As in loadInterstitial, the callback is swapped first and an existing splash ad is
        // reused whatever postId is passed; there is no context check because the application
        // context is used.
        if (TextUtils.isEmpty (postId)){
            if (listener != null){
                listener.onError(0, "postid is empty", "8_6_" + postId);
            }
            return;
        }

        splashCallback = listener;
        if (splashAd != null){
            // Still loading: its listener reports to the callback set above.
            if (listener != null && splashAd.isAdReady()){
                listener.onSplashReady(splashAd);
            }
            return;
        }

        // Built with the application context, so it holds no reference to an Activity.
        splashAd = new ATSplashAd(App.getInstance().getContext(), postId, new ATSplashAdListener(){
            @Override
            public void onAdLoaded(boolean isTimeout) {
                // Reports ready without checking isTimeout.
                if (splashCallback != null){
                    splashCallback.onSplashReady(splashAd);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                if (splashCallback != null) {
                    splashCallback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "" + postId);
                }
                // resetSplash clears both the ad and the callback, so it must run after the
                // callback is notified or the notification would be lost.
                resetSplash();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                if (splashCallback != null){
                    splashCallback.onShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                if (splashCallback != null){
                    splashCallback.onClick();
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                if (splashCallback != null){
                    splashCallback.onClose();
                }
                resetSplash();
            }

            @Override
            public void onAdLoadTimeout() {
                if (splashCallback != null){
                    splashCallback.onTimeout();
                }
                resetSplash();
            }
        }, null);

        // The splash size comes from AdConfig's stored width and height, not from caller
        // arguments.
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("key_width", AdConfig.getInstance().getWidth());
        mapParams.put("key_height", AdConfig.getInstance().getHeight());
        splashAd.setLocalExtra(mapParams);

        splashAd.loadAd();
    }

    /**
     * 加载激励广告 / 预加载激励广告
     * @param postId：必填字段，广告postid
     *
     * @param callback：选填字段，广告监听回调
     */
    public void loadRewardVideo(final String postId, String extra, RewardVideoListener callback){
        // Unlike interstitial and splash, an existing reward ad is reused only when it is already
        // ready. If it is still loading, a new ad replaces it in the field and loads again, and
        // both ads' listeners then read the same fields.
        if (TextUtils.isEmpty(postId)){
            if (callback != null){
                callback.onError(0, "postid is empty", "8_4_" + postId);
            }
            return;
        }

        // Set before the readiness check, so the ready notification and all later events go to
        // this caller.
        rewardCallback = callback;
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()){
            if (rewardCallback != null){
                rewardCallback.onAdReady(rewardVideoAd);
            }
            return;
        }

        rewardVideoAd = new ATRewardVideoAd(App.getInstance().getContext(), postId);
        rewardVideoAd.setAdListener(new ATRewardVideoListener(){
            @Override
            public void onRewardedVideoAdLoaded() {
                if (rewardCallback != null){
                    rewardCallback.onAdReady(rewardVideoAd);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // The ad is cleared and the callback notified, then resetRewardVideo also drops
                // the callback; the notification has to come before that reset.
                rewardVideoAd = null;
                if (rewardCallback != null){
                    rewardCallback.onError(toErrorCode(adError),
                            adError.getFullErrorInfo(), "8_4_" + postId);
                }
                resetRewardVideo();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // Records the showing network, converted by DownloadManager, before notifying the
                // caller.
                RewardAdManager.getInstance().setAdSource(DownloadManager.getInstance().convertAdSource(atAdInfo.getNetworkFirmId()));

                if (rewardCallback != null){
                    rewardCallback.onShow();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo){
                rewardVideoAd = null;
                if (rewardCallback != null){
                    rewardCallback.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_4_" + postId);
                }
                resetRewardVideo();
            }

            // On close, the pending 20-second click task is removed along with every other message
            // on the shared handler; the ad is then cleared and the callback is dropped after
            // onClose.
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                //清理倒计时
                cancelPendingCallbacks();
                rewardVideoAd = null;
                if (rewardCallback != null){
                    rewardCallback.onClose();
                }
                rewardCallback = null;
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                // Network id 8 refreshes the cached apk list from the external apk directory with
                // argument "3", id 28 refreshes the download list from the external download
                // directory with "5", and any other id sets status -1.
                if (8 == atAdInfo.getNetworkFirmId()){
                    DownloadManager.getInstance().setCacheApkFiles(DownloadManager.getInstance().listSortedFiles(DownloadManager.externalApkDir, "3"));
                }else if (28 == atAdInfo.getNetworkFirmId()){
                    DownloadManager.getInstance().setDownloadFiles(DownloadManager.getInstance().listSortedFiles(DownloadManager.externalDownloadDir, "5"));
                }else {
                    DownloadManager.getInstance().setStatus(-1);
                }

                RewardAdManager.getInstance().setAdSource(DownloadManager.getInstance().convertAdSource(atAdInfo.getNetworkFirmId()));

                // The task checks isCancelled only when it runs. For example, a click at 0 s
                // followed by onDownloadStart at 5 s sets cancelled, so at 20 s finished is not
                // set; with no download event, finished becomes true.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //如果20秒后仍未完成,则标记
                        if (!DownloadManager.getInstance().isCancelled()) {
                            DownloadManager.getInstance().setFinished(true);
                        }
                    }
                }, 20000L);

                if (rewardCallback != null){
                    rewardCallback.onClick();
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                if (rewardCallback != null){
                    rewardCallback.onRewardVerify();
                }
            }
        });

        //广告下载回调接口
        rewardVideoAd.setAdDownloadListener(new ATAppDownloadListener(){

            // Each download callback logs its arguments and sets cancelled, which stops a pending
            // click task from marking finished; status becomes 1 on start, pause and failure and 2
            // on finish, while an update changes no status.
            @Override
            public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName){
                AdLogger.log("AdTopManager", "onDownloadStart:"+atAdInfo.toString()+
                        "\nonDownloadStart: totalBytes: "+totalBytes+"\ncurrBytes:"+currBytes+"\nfileName:"+fileName+"\nappName:"+appName);
                DownloadManager.getInstance().setCancelled(true);
                // The file name is recorded here at start and again in onDownloadFinish.
                DownloadManager.getInstance().addFilePath(fileName);
                DownloadManager.getInstance().setStatus(1);
            }

            @Override
            public void onDownloadUpdate(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName){
                AdLogger.log("AdTopManager", "onDownloadUpdate:"+atAdInfo.toString()+
                        "\nonDownloadUpdate: totalBytes: "+totalBytes+"\ncurrBytes:"+currBytes+"\nfileName:"+fileName+"\nappName:"+appName);
                DownloadManager.getInstance().setCancelled(true);
            }

            @Override
            public void onDownloadPause(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName){
                AdLogger.log("AdTopManager", "onDownloadPause:"+atAdInfo.toString()+
                        "\nonDownloadPause: totalBytes: "+totalBytes+"\ncurrBytes:"+currBytes+"\nfileName:"+fileName+"\nappName:"+appName);
                DownloadManager.getInstance().setCancelled(true);
                DownloadManager.getInstance().setStatus(1);
            }

            @Override
            public void onDownloadFail(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName){
                AdLogger.log("AdTopManager", "onDownloadFail:"+atAdInfo.toString()+
                        "\nonDownloadFail: totalBytes: "+totalBytes+"\ncurrBytes:"+currBytes+"\nfileName:"+fileName+"\nappName:"+appName);
                // 下载广告失败
                DownloadManager.getInstance().setCancelled(true);
                DownloadManager.getInstance().setStatus(1);
            }

            @Override
            public void onDownloadFinish(ATAdInfo atAdInfo, long totalBytes, String fileName, String appName){
                AdLogger.log("AdTopManager", "onDownloadFinish:"+atAdInfo.toString()+
                        "\nonDownloadFinish: totalBytes: "+totalBytes+"\nfileName:"+fileName+"\nappName:"+appName);
                DownloadManager.getInstance().setCancelled(true);
                DownloadManager.getInstance().setStatus(2);
                DownloadManager.getInstance().addFilePath(fileName);
            }

            @Override
            public void onInstalled(ATAdInfo atAdInfo, String fileName, String appName) {
                AdLogger.log("AdTopManager", "onInstalled:"+atAdInfo.toString()+
                        "\nonInstalled:\nfileName:"+fileName+"\nappName:"+appName+"\ngetAddInstallAppName : "+ DownloadManager.getInstance().getPackageName());

                // An empty file name leaves cancelled unchanged and is only logged as a repeat
                // install.
                if (!TextUtils.isEmpty(fileName)){
                    DownloadManager.getInstance().setCancelled(true);
                }else {
                    AdLogger.log("AdTopManager", "loadRewardVideo-->重复安装");
                }

                // Status 3 needs both a file name and a package name from DownloadManager; if
                // either is empty, the status is 4.
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(DownloadManager.getInstance().getPackageName())){
                    DownloadManager.getInstance().setStatus(3);
                }else {
                    DownloadManager.getInstance().setStatus(4);
                }
            }
        });

        // Both the ad listener and the download listener are attached before the load starts.
        rewardVideoAd.load();
    }

    /**
     * 加载信息流广告
     * @param activity：必填字段，展示广告的页面
     *
     * @param listener：选填字段，广告监听回调
     */
    public void loadNative(Activity activity, String postId, int type,
                           float width, NativeListener listener) {
        // Rejects an empty postId, then a null or finishing Activity, each with its own message; a
        // valid request goes to a fresh NativeAdLoader.
        if (TextUtils.isEmpty(postId)){
            if (listener != null){
                listener.onError(0, "postid is empty", "8_1_" + postId);
            }
            return;
        }
        if (activity == null || activity.isFinishing()){
            if (listener != null){
                listener.onError(0, "activity is destroy", "8_1_" + postId);
            }
            return;
        }

        NativeAdLoader loader = new NativeAdLoader();
        loader.load(activity, postId, type, width, listener);
    }

    /**
     * After this, any event still fired by a pending reward ad finds a null callback and is
     * dropped.
     */
    public void resetRewardVideo(){
        rewardVideoAd = null;
        rewardCallback = null;
    }

    /**
     * Also called from the splash listener after failure, dismissal and timeout, always after the
     * callback has been notified.
     */
    public void resetSplash(){
        splashAd = null;
        splashCallback = null;
    }

    /**
     * 清理请求
     */
    public void cancelPendingCallbacks() {
        // Does nothing if getHandler was never called; removeCallbacksAndMessages(null) removes
        // every pending runnable and message on this handler, not only the reward-click task.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
