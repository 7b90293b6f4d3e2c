/*
 * Lets Dart initialise an SDK over "juliang.method" and report register and login events to it.
 * Every call, including unknown methods, is answered with success(null) after its branch runs, so
 * Dart gets no error even when initialisation is skipped.
 */
package com.example.signal.java.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.signal.App;

import e.b.a.a;
import e.b.a.g_2;
import e.b.a.l;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UserSdkPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
  
    /**
     * Returns without initialising when the App context is null. Otherwise it builds a config from
     * the app id and channel, with an error callback that ignores whatever it receives, and hands
     * that config to a.b together with the context.
     */
    private void initSdk(String appId, String appChannel) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return;
        }

        l sdkConfig = new l(appId, appChannel);
        sdkConfig.j0(0);
        sdkConfig.g0(new g_2() {
            @Override
            public void a(String msg, Throwable throwable) {
                // do nothing
            }
        });
        sdkConfig.j0(0);
        sdkConfig.e0(false);
        sdkConfig.f0(false);
        a.e(true);
        a.b(context, sdkConfig);
    }

    public void registerChannel(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "juliang.method");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        if ("initSDK".equals(call.method)) {
            String appid = call.argument("appid");
            String appChannel = call.argument("appChannel");
            initSdk(appid, appChannel);
        } else if ("register".equals(call.method)) {
            e.b.a.r.a.b("wechat", true);
        } else if ("login".equals(call.method)) {
            // The same uid argument is passed to both calls; register, by contrast, always sends
            // the fixed value "wechat".
            a.f((String) call.argument("uid"));
            e.b.a.r.a.a((String) call.argument("uid"), true);
        }
        if (result != null) { result.success(null); }
    }
}
