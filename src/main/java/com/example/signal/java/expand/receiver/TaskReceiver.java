/*
 * Reacts to the package-added broadcast: it takes the new package's name from the intent data,
 * logs it, hands it to DownloadManager and then calls App.markStopped.
 */
package com.example.signal.java.expand.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.signal.App;
import com.example.signal.ads.core.manager.DownloadManager;
import com.example.signal.ads.core.util.AdLogger;

/**
 * Records the package of an app installed during a reward task. The foreground time that completes
 * the task is measured from the install.
 */
public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) return;
        Uri data = intent.getData();
        if (data == null) return;
        // For data "package:com.example.game" the scheme-specific part is "com.example.game".
        String packageName = data.getSchemeSpecificPart();
        AdLogger.log("TaskManager", "packageAdded:" + packageName);
        DownloadManager.getInstance().setPackageName(packageName);
        App.getInstance().markStopped();
    }
}
