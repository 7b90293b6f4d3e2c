/*
 * Starts an Alipay OAuth flow for an app id received over the "alipay.plugin" channel and reports
 * the outcome back to Dart by invoking authSuccess or authFailed on that same channel.
 * registerChannel must run first, because it stores both the activity the auth task opens from and
 * the channel the result is sent through. The "auth" call never answers its own Result; the
 * outcome arrives later as a separate channel invocation.
 */
package com.example.signal.java.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AlipayAuthPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Activity activity;
  
    private void startAuth(String appId) {
        Map authInfo = new HashMap<>();
        // appId is concatenated straight into the query string, so it is sent exactly as Dart
        // passed it.
        authInfo.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + appId + "&scope=auth_user&state=init");
        final WeakReference<Context> weakRef = new WeakReference<Context>(getActivity());
        OpenAuthTask accountAuthSvc = new OpenAuthTask(getActivity());
        accountAuthSvc.execute("dianauth", OpenAuthTask.BizType.AccountAuth, authInfo, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultStatus, String result, Bundle extras) {
                // A result is forwarded only while the activity is still reachable through the
                // weak reference; once it has been collected, the outcome is dropped and Dart
                // hears nothing.
                Context context = weakRef.get();
                if (context != null) {
                    // Only status OK (9000) counts as success.
                    if (resultStatus == OpenAuthTask.OK) {
                        // On success the auth code is read from the extras bundle; on any other
                        // status the raw result string goes to authFailed instead.
                        String authCode = extras.getString("auth_code");
                        channel.invokeMethod("authSuccess", authCode);
                    } else {
                        channel.invokeMethod("authFailed", result);
                    }
                }
            }
        }, false);
    }
  
    private Activity getActivity() {
        return activity;
    }

    public void registerChannel(Activity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "alipay.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if ("auth".equals(call.method)) {
            String appId = call.argument("appid");
            startAuth(appId);
        } else {
            // Any method other than "auth" is answered at once with an empty string.
            if (result != null) { result.success(""); }
        }
    }
}
