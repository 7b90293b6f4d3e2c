/*
 * Handles Flutter calls on the "native.tools.plugin" channel with small device utilities: opening
 * a URL in another app, checking whether one can be opened, formatting a timestamp, and decoding
 * image bytes to save through ImageSaver. register must be called with an engine before any call
 * arrives, and onMethodCall then dispatches by method name to the private helpers. Both URL
 * helpers take their context from App and return false when it is null. Method names it does not
 * know get an empty string as the answer.
 */
package com.example.signal.java.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.example.signal.App;
import com.example.signal.image.ImageSaver;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;

public class NativeToolsPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Holds the channel that register created; nothing else in this class reads it.
     */
    private MethodChannel channel;

    /// 打开外部URL
    private boolean openUrl(String url) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context from App is not necessarily an Activity, and
        // Android throws when a non-Activity context starts an activity without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles the URI. Checking it first
        // avoids the ActivityNotFoundException that startActivity would throw, and the caller gets
        // false instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /// 检查能否打开URL
    private boolean canOpenUrl(String url) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return false;
        }

        // This is the same intent as openUrl but without the flag, because it is only resolved and
        // never started.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        } else {
            return false;
        }
    }

    //将时间戳（秒或毫秒）转化为某种表示格式
    private String formatTime(String time, String pattern) {
        // 0 doubles as the "no usable time" marker, so an empty, null or unparsable string and a
        // literal "0" all fall back to the current time below.
        long ts = 0;

        if (!TextUtils.isEmpty(time)) {
            try {
                ts = Long.parseLong(time);
            } catch (NumberFormatException e) {
                // The parse failure is only logged, and ts stays 0.
                e.printStackTrace();
            }
        }
        if (ts == 0) {
            ts = System.currentTimeMillis();
        } else if (time.length() == 10) {
            // A 10-character number is taken as seconds: "1234567890" becomes 1234567890000 ms.
            // Any other length is used as milliseconds.
            ts = ts * 1000;
        }

        // The pattern goes straight to SimpleDateFormat in the default locale and time zone.
        // format(Object) takes the boxed long as milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(ts);
    }
///////////////////////////////////////////////////////////////////////////
// 公开方法
///////////////////////////////////////////////////////////////////////////
    public void register(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "native.tools.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("browserLaunch".equals(call.method)) {
            String url = call.argument("url");
            // When result is null, the URL is never opened at all, because openUrl runs only
            // inside this check.
            if (result != null) {
                boolean success = openUrl(url);
                result.success(success);
            }
        } else if ("canLaunchUrl".equals(call.method)) {
            String url = call.argument("url");
            if (result != null) {
                boolean success = canOpenUrl(url);
                result.success(success);
            }
        } else if ("timeFormat".equals(call.method)) {
            String time = call.argument("time");
            String formatStr = call.argument("format");
            if (result != null) {
                result.success(formatTime(time, formatStr));
            }
        } else if ("saveImageToGallery".equals(call.method)) {
            byte[] imageBytes = call.argument("imageBytes");
            int quality = call.argument("quality");
            String name = call.argument("name");
            if (imageBytes == null) {
                if (result != null) {
                    // A missing byte array is reported with error code -1 and an empty details
                    // string.
                    result.error("-1", "图片为空", "");
                }
            } else {
                // decodeByteArray returns null for bytes it cannot decode, and that value is
                // passed on to ImageSaver as it is. The reply is an empty string sent once
                // saveBitmap returns.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                ImageSaver.saveBitmap(bitmap, quality, name);
                if (result != null) {
                    result.success("");
                }
            }
        } else {
            if (result != null) {
                result.success("");
            }
        }
    }
}
