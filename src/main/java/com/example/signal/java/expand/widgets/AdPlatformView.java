/*
 * Wraps an AdView as a Flutter platform view and connects it to Dart over a method channel for
 * each view. The constructor opens a channel named from the ad type and view id, reads the ad id
 * and size from the creation arguments, configures the AdView and starts loading. Each
 * RewardListener callback becomes a channel event whose payload is a JSON string carrying the ad
 * id. Dart can send "remove" to detach the view through AdConfig, and dispose destroys the ad and
 * unhooks the channel handler.
 */
package com.example.signal.java.expand.widgets;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import com.example.signal.ads.core.listener.RewardListener;
import com.example.signal.sdk.ads.util.AdConfig;

import org.json.JSONObject;

import java.util.Map;
import java.util.Objects;

public class AdPlatformView implements PlatformView, MethodChannel.MethodCallHandler {

    private AdView adView;
    private MethodChannel channel;
    private BinaryMessenger messenger;
    private String adId;

    public AdPlatformView(AdView adView, BinaryMessenger messenger, int viewId, Map<String, Object> args, String adType) {
        this.adView = adView;
        this.messenger = messenger;

        // Type "3" gets a banner channel name and every other type gets a native one, so for
        // viewId 5 the Dart side must listen on topon.banner.view_5 or topon.native.view_5.
        if ("3".equals(adType)) {
            channel = new MethodChannel(this.messenger, "topon.banner.view_"+viewId);
        } else {
            channel = new MethodChannel(this.messenger, "topon.native.view_"+viewId);
        }
        // The handler is registered even when adView or args are null, so onMethodCall still
        // answers calls for those views.
        channel.setMethodCallHandler(this);

        if (Objects.nonNull(this.adView) && Objects.nonNull(args)) {

            // Width starts at AdConfig's default and height at 0; a height of 0 later makes AdView
            // derive a banner height from the width.
            double width = AdConfig.getInstance().getDefaultWidth();
            double height = 0;

            try {
                // The id is read before the size, so a failed cast of "w" or "h" still leaves it
                // set. The finally block then loads with whatever size values were assigned before
                // the throw.
                adId = (String) args.get("id");

                Object widthObj = args.get("w");
                Object heightObj = args.get("h");

                if (Objects.nonNull(widthObj)) {
                    // The cast succeeds only for a Double. An Integer such as 320 throws
                    // ClassCastException, which is caught, and width keeps its default.
                    width = (double) widthObj;
                }
                if (Objects.nonNull(heightObj)) {
                    height = (double) heightObj;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Loading sits in finally so it runs whether or not parsing threw, but only when a
                // non-empty id was read.
                if (!TextUtils.isEmpty(adId)) {
                    this.adView.setAdWidth((float) width);
                    this.adView.setAdHeight((float) height);
                    // Source "8" is the only source value on which AdView.loadAd starts a load.
                    this.adView.setAdSource("8");
                    this.adView.setAdType(adType);
                    this.adView.setAdPost(adId);
                    this.adView.setAdvListener(new RewardListener() {
                        @Override
                        public void onError(int code, String msg, String id) {
                            // Only the message goes through JSONObject.quote, which adds its own
                            // surrounding quotes, so the template has no quotes around it.
                            sendEvent("didError", "{\"id\":\""+adId+"\",\"message\":"+JSONObject.quote(msg)+"}");
                        }
                        @Override
                        public void onMessage(String event) {
                            sendEvent("didShow", "{\"id\":\""+adId+"\",\"scene\":\""+event+"\"}");
                        }
                        @Override
                        public void onProgress(int height) {
                            // The measured container height in pixels is sent as a JSON string,
                            // e.g. {"id":"x","height":"150"}.
                            sendEvent("didHeight", "{\"id\":\""+adId+"\",\"height\":\""+height+"\"}");
                        }
                        @Override
                        public void onFailed(String id) {
                            // AdView calls onFailed when the ad is closed or disliked, so these
                            // surface to Dart as didDislike.
                            sendEvent("didDislike", "{\"id\":\""+adId+"\"}");
                        }
                        @Override
                        public void onClick() {
                            sendEvent("didClick", "{\"id\":\""+adId+"\"}");
                        }
                        @Override
                        public void onRewardVerify() {
                            sendEvent("didRewardVerify", "{\"id\":\""+adId+"\"}");
                        }
                        @Override
                        public void onSuccess() {
                            sendEvent("didSuccess", "{\"id\":\""+adId+"\"}");
                        }
                    });
                    this.adView.loadAd();
                } else {
                    // This branch runs when the id is missing or empty; a null id is concatenated
                    // as the text null.
                    sendEvent("didError", "{\"id\":\""+adId+"\",\"message\":\"广告位ID错误\"}");
                }
            }
        }
    }

    /**
     * All notifications to Dart pass through here; no result callback is given to invokeMethod, so
     * Dart's reply is not read.
     */
    private void sendEvent(String method, String payload) {
        if (Objects.nonNull(channel)) {
            channel.invokeMethod(method, payload);
        }
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void dispose() {

        if (Objects.nonNull(adView)) {
            // Releases the SDK ad objects and empties the container before the channel stops
            // receiving calls.
            adView.destroy();
        }
        if (Objects.nonNull(channel)) {
            channel.setMethodCallHandler(null);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // "remove" detaches the view through AdConfig and notifies Dart with didRemove and an
        // empty payload; other method names do nothing here.
        if ("remove".equals(call.method)) {
            if (null != adView) {
                AdConfig.getInstance().removeView(adView);
            }
            sendEvent("didRemove", "");
        }
        // Every call, known or not, is answered with a null success.
        if (Objects.nonNull(result)) {
            result.success(null);
        }
    }
}
