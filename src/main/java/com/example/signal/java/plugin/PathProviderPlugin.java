/*
 * Answers directory queries from Flutter on the "path.provider.plugin" channel. It returns the app
 * cache directory, every external cache directory that is currently present, and the private
 * "flutter" directory used as the documents location. Single paths come back as strings and the
 * external caches as a list of strings. Unknown methods get an empty string.
 */
package com.example.signal.java.plugin;

import android.content.Context;
import android.os.Build;

import com.example.signal.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathProviderPlugin implements MethodChannel.MethodCallHandler {

    /**
     * 路径查询平台通道
     */
    private MethodChannel channel;

    /**
     * Context.getDataDir exists from API 24 (N) onward; older releases read the dataDir field of
     * ApplicationInfo instead.
     */
    private static String getDataDirPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getDataDir().getPath();
        }
        return context.getApplicationInfo().dataDir;
    }

    private String getFlutterDirPath(Context context) {
        // getDir creates the directory if it is missing, and Android gives it an "app_" prefix,
        // which is why the fallback builds "app_flutter" under the data directory.
        File flutterDir = context.getDir("flutter", Context.MODE_PRIVATE);
        if (flutterDir == null) flutterDir = new File(getDataDirPath(context), "app_flutter");
        return flutterDir.getPath();
    }

    private List<String> getExternalCacheDirPaths(Context context) {
        List<String> paths = new ArrayList<>();
        // getExternalCacheDirs returns one entry per storage volume, with null for any volume that
        // is not mounted. Those nulls are dropped, so the list can be shorter than the number of
        // volumes, or empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File dir : context.getExternalCacheDirs()) {
                if (dir != null) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        } else {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }

    private String getCacheDirPath() {
          // Unlike the other helpers, this one takes its context from App rather than from a
          // parameter.
          return App.getInstance().getContext().getCacheDir().getPath();
    }
///////////////////////////////////////////////////////////////////////////
// 公开方法
///////////////////////////////////////////////////////////////////////////
    public void register(FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "path.provider.plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getTemporaryDirectory".equals(call.method)) {
            if (result != null) {
                String cachePath = getCacheDirPath();
                result.success(cachePath);
            }
        } else if("getExternalCacheDirectories".equals(call.method)) {
            if (result != null) {
                // The List<String> is sent as it is, and the standard message codec turns it into
                // a Dart list.
                List<String> cachePaths = getExternalCacheDirPaths(App.getInstance().getContext());
                result.success(cachePaths);
            }
        } else if("getApplicationDocumentsDirectory".equals(call.method)) {
            if (result != null) {
                String path = getFlutterDirPath(App.getInstance().getContext());
                result.success(path);
            }
        } else {
            if (result != null) {
                result.success("");
            }
        }
    }
}
