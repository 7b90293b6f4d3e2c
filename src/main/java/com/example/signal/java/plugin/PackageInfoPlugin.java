/*
 * Serves app metadata to Flutter over the "packageInfo.plugin" channel. It returns the app label
 * read from PackageManager, fixed version and package strings written into the code, and the
 * launcher icon as a Base64 PNG. register wires up the channel, and onMethodCall picks the answer
 * by method name, replying with an empty string for any other name.
 */
package com.example.signal.java.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.example.signal.App;
import com.example.signal.image.Base64Codec;
import com.example.signal.image.ImageSaver;
import com.nonflammable.epidemic.signal.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PackageInfoPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * Asks PackageManager for this app's ApplicationInfo with the given flags. If the package is
     * not found, it falls back to the label resource id in the context's own ApplicationInfo. Any
     * Throwable from either path leaves appName as the empty string.
     */
    private String getAppLabel() {
        Context context = App.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo =
                packageManager.getApplicationInfo(
                    context.getPackageName(), 67108864);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String appName = "";
        try {
            // The cast to String fails when the label is some other CharSequence, such as a styled
            // string, and the catch below turns that into an empty name too.
            appName =
                (String)
                    (applicationInfo != null
                        ? packageManager.getApplicationLabel(applicationInfo)
                        : context.getResources().getString(context.getApplicationInfo().labelRes));
        } catch (Throwable throwable) {
        }
        return appName;
    }

    public void register(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "packageInfo.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("appName".equals(call.method)) {
            String appName = getAppLabel();
            if (result != null) {
                result.success(appName);
            }
        } else if ("version".equals(call.method)) {
            if (result != null) {
                // These three answers are literals in the code rather than values read from the
                // installed package, so they do not follow changes to the build configuration.
                result.success("4.00.08");
            }
        } else if ("versionCode".equals(call.method)) {
            if (result != null) {
                result.success(String.valueOf(40008));
            }
        } else if ("packageName".equals(call.method)) {
            if (result != null) {
                result.success("com.nonflammable.epidemic.signal");
            }
        } else if ("appIcon".equals(call.method)) {
            // The launcher drawable is drawn into a Bitmap and PNG-compressed on every call. PNG
            // is lossless, so Bitmap.compress ignores the quality value of 100.
            Bitmap iconBitmap = ImageSaver.drawableToBitmap(ContextCompat.getDrawable(App.getInstance().getContext(), R.drawable.ic_launcher));
            String icon = Base64Codec.encodeBitmapToBase64(iconBitmap, Bitmap.CompressFormat.PNG, 100);
            if (result != null) {
                result.success(icon);
            }
        } else {
            if (result != null) {
                result.success("");
            }
        }
    }
}
