/*
 * Answers Dart queries on "deviceInfo.plugin" with fields from android.os.Build, each returned as
 * a string; unknown methods get an empty string.
 */
package com.example.signal.java.plugin;

import android.os.Build;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DeviceInfoPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
  
    public void registerChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "deviceInfo.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        String info = "";
        if ("brand".equals(call.method)) {
            info = Build.BRAND;
            if (result != null) { result.success(info); }
        } else if ("model".equals(call.method)) {
            info = Build.MODEL;
            if (result != null) { result.success(info); }
        } else if ("osVersion".equals(call.method)) {
            // Sends the API level rather than the release name; for example, SDK_INT 33 becomes
            // "33".
            info = String.valueOf(Build.VERSION.SDK_INT);
            if (result != null) { result.success(info); }
        } else if ("sys_version".equals(call.method)) {
            String model = Build.MODEL;
            String brand = Build.BRAND;
            // Avoids repeating the brand when the model already contains it. Brand "abc" with
            // model "abc 5" on release "13" gives "abc 5 13", while model "Z1" gives "abc Z1 13".
            // The check is case-sensitive, so model "ABC 5" would still get the brand prefixed.
            if (model.contains(brand)) {
                model = model + " " + Build.VERSION.RELEASE;
            } else {
                model = brand + " " + model + " " + Build.VERSION.RELEASE;
            }
            info = model;
            if (result != null) { result.success(info); }
        } else {
            if (result != null) { result.success(info); }
        }
    }
}
