/*
 * Exposes two device identifiers to Dart over "deviceId.plugin": the telephony IMEI and the
 * secure-settings Android ID, both read through the App singleton's context. Every call is
 * answered synchronously, and unknown methods get an empty string.
 */
package com.example.signal.java.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.example.signal.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DeviceIdPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
  
    @SuppressLint("HardwareIds")
    public String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns null before touching the telephony
            // service, so Dart receives null rather than an error. Any Throwable from the lookup
            // is printed and also yields null.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            imei = tm.getDeviceId();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return imei;
    }
  
  
    /**
     * Reads ANDROID_ID from Settings.Secure through the application context's content resolver;
     * this needs no runtime permission.
     */
    private String getAndroidId() {
        final ContentResolver cr = App.getInstance().getContext().getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    public void registerChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "deviceId.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        String id = "";
        if ("getImei".equals(call.method)) {
            // getImei accepts any context, but this path always passes the App context.
            id = getImei(App.getInstance().getContext());
            if (result != null) { result.success(id); }
        } else if ("getAndroidId".equals(call.method)) {
            id = getAndroidId();
            if (result != null) { result.success(id); }
        } else {
            if (result != null) { result.success(id); }
        }
    }
}
