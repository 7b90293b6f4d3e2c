// Stand-in for the Meiqia chat SDK (a chat service), written from this project's callers: it keeps
// the app key and answers init on the main looper with a client id of this install.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.callback.MQActivityLifecycleCallback;

import java.util.UUID;

public final class MQConfig {
    private static String appKey;
    private static MQActivityLifecycleCallback lifecycleCallback;

    public static void init(Context context, String key, OnInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(key)) {
                callback.onFailure(400, "appKey is empty");
                return;
            }
            appKey = key;
            SharedPreferences prefs = context.getSharedPreferences("meiqia", Context.MODE_PRIVATE);
            String clientId = prefs.getString("client_id", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("client_id", clientId).apply();
            }
            callback.onSuccess(clientId);
        });
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setActivityLifecycleCallback(MQActivityLifecycleCallback callback) {
        lifecycleCallback = callback;
    }

    public static MQActivityLifecycleCallback getActivityLifecycleCallback() {
        return lifecycleCallback;
    }
}
