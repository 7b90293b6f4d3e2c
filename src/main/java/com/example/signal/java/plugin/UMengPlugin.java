/*
 * Starts the UMeng analytics SDK when Flutter asks over the "UMeng.plugin" channel. The "init"
 * call passes an app key, a channel name and a preInit flag. With preInit the SDK is only
 * pre-initialised; otherwise it is fully initialised for a phone device, and in both cases the
 * caller gets true back. Other methods answer with an empty string.
 */
package com.example.signal.java.plugin;

import android.content.Context;

import com.example.signal.App;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UMengPlugin implements MethodChannel.MethodCallHandler {

    /// 友盟插件通道
    private MethodChannel channel;

    private boolean initSdk(String appKey, String channelId, boolean preInit) {
        // Automatic page collection and disabled logging are applied on every call, before either
        // init path runs.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
        Context context = App.getInstance().getContext();
        if (preInit) {
            UMConfigure.preInit(context, appKey, channelId);
        } else {
            UMConfigure.init(context, appKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        // The return value is always true, so nothing that happens inside the SDK calls is
        // reported through it.
        return true;
    }
///////////////////////////////////////////////////////////////////////////
// 公开方法
///////////////////////////////////////////////////////////////////////////

    public void register(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "UMeng.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("init".equals(call.method)) {
            String appKey = call.argument("appKey");
            String channelName = call.argument("channel");
            boolean preInit = call.argument("preInit");
            // The SDK is started only when a Result is present to receive the answer.
            if (result != null) {
                boolean state = initSdk(appKey, channelName, preInit);
                result.success(state);
            }
        } else {
            if (result != null) {
                result.success("");
            }
        }
    }
}
