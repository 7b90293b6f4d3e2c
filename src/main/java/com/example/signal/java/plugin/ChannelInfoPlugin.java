/*
 * Answers one Dart request with the app's channel identifiers, formatted as a small JSON object.
 */
package com.example.signal.java.plugin;

import androidx.annotation.NonNull;

import com.example.signal.ads.core.bean.AdInfo;
import com.example.signal.sdk.ads.util.AdConfigStore;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves "loadChanel" on "channel.method" from the channel config that AdConfigStore reads once
 * from inside the installed APK.
 */
public class ChannelInfoPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    public void registerChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "channel.method");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String info = null;
        if ("loadChanel".equals(call.method)) {
            if (result != null) {
                AdInfo ad = AdConfigStore.getInstance().getAdInfo();
                // The JSON is built by plain concatenation, so every value is quoted as a string.
                // For example, site id 12, soft id 3 and user id 7 give
                // {"site_id":"12","soft_id":"3","mid":"7"}, and a null field becomes the text null
                // inside quotes.
                info = "{\"site_id\":\"" + ad.getSiteId() + "\",\"soft_id\":\"" + ad.getSoftId() + "\",\"mid\":\"" + ad.getUserId() + "\"}";
                result.success(info);
            }
        } else {
            // Unknown methods receive null, because info is filled in only for "loadChanel".
            if (result != null) { result.success(info); }
        }
    }
}
