/*
 * Bridges Dart to the Meiqia customer-service SDK over "com.lele.mq.method": "initSDK" initialises
 * the SDK with an app id, and "show" opens a conversation screen carrying client info. attach
 * creates the handler and registers it on the engine; the constructor also runs
 * GeneratedPluginRegistrant on that engine, so attaching registers the generated plugins as well.
 * The lifecycle callback installed during init opens the SDK service while a conversation activity
 * is started and closes it when that activity stops.
 */
package com.example.signal.java.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;

public class MeiqiaPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Supplies the application context used at init, and the context and startActivity used to
     * open the chat.
     */
    private final FlutterActivity activity;

    public MeiqiaPlugin(FlutterActivity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.lele.mq.method").setMethodCallHandler(this);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    /**
     * Returns without doing anything on an empty app id or a missing activity, yet onMethodCall
     * still answers true in both cases. The init callback ignores both success and failure, so
     * Dart cannot learn whether initialisation worked.
     */
    private void initMeiqia(String appid) {
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        if (this.activity == null) {
            return;
        }

        MQConfig.init(this.activity.getApplicationContext(), appid, new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
                // do nothing
            }
            @Override
            public void onFailure(int code, String message) {
                // do nothing
            }
        });
        // Only start and stop carry behaviour here: the service is opened in onActivityStarted and
        // closed in onActivityStopped, so it runs only while a conversation screen is in the
        // started state.
        MQConfig.setActivityLifecycleCallback(new MQActivityLifecycleCallback() {
            @Override
            public void onActivityCreated(MQConversationActivity activity, Bundle savedInstanceState) {

            }
            @Override
            public void onActivityStarted(MQConversationActivity activity) {
                if(activity != null){
                    MQManager.getInstance(activity.getApplicationContext()).openMeiqiaService();
                }
            }
            @Override
            public void onActivityResumed(MQConversationActivity activity) {

            }
            @Override
            public void onActivityPaused(MQConversationActivity activity) {

            }
            @Override
            public void onActivityStopped(MQConversationActivity activity) {
                if(activity != null){
                    MQManager.getInstance(activity.getApplicationContext()).closeMeiqiaService();
                }
            }
            @Override
            public void onActivitySaveInstanceState(MQConversationActivity activity, Bundle outState) {

            }
            @Override
            public void onActivityDestroyed(MQConversationActivity activity) {

            }
        });
    }

    /**
     * The new instance is not kept; it stays reachable because the channel holds it as its method
     * call handler.
     */
    public static void attach(FlutterActivity activity, FlutterEngine flutterEngine) {
        new MeiqiaPlugin(activity, flutterEngine);
    }

    private void showChat(HashMap<String, String> info) {
        if (this.activity == null) {
            return;
        }
        // The client info map is attached to the conversation intent through updateClientInfo
        // before the activity is launched.
        Intent intent = new MQIntentBuilder(this.activity.getContext())
                .updateClientInfo(info)
                .build();
        this.activity.startActivity(intent);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("initSDK".equals(call.method)) {
            Object id = call.argument("id");
            // A missing id is reported as error code "0" without calling into the SDK. An empty
            // string passes this check, and initMeiqia then silently ignores it.
            if (id == null) {
                if (result != null) {
                    result.error("0", "id is null", "");
                }
                return;
            }
            // id must be a String, otherwise the implicit cast throws out of onMethodCall.
            initMeiqia(call.argument("id"));
            if (result != null) {
                result.success(true);
            }
        } else if ("show".equals(call.method)) {
            Object info = call.argument("info");
            if (info == null) {
                if (result != null) {
                    result.error("0", "info is null", "");
                }
                return;
            }
            // Dart must send info as a map; the standard codec delivers maps as HashMap, which is
            // the type this cast expects.
            showChat((HashMap<String, String>) info);
            if (result != null) {
                result.success(true);
            }
        } else {
            // Unknown methods also answer true.
            if (result != null) { result.success(true); }
        }
    }
}
