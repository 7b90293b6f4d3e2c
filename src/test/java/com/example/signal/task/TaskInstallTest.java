/*
 * Checks that after a clicked video from firm 28, an APK in the external download folder makes
 * reload send event 10 and start an install intent. The intent reaches the APK through a content
 * URI from the app's file provider, is typed as an Android package archive, and grants read access
 * to the activity that receives it.
 */
package com.example.signal.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.example.signal.ads.core.manager.DownloadManager;

import org.junit.Test;

import java.io.File;

public class TaskInstallTest extends TaskDart {

    @Test
    public void reloadInstallsTheDownloadedApkThroughTheFileProvider() throws Exception {
        initSdk();
        watch(28, true, 0);
        File apk = apk(DownloadManager.externalDownloadDir, "com.x");
        Intent install = reload();
        assertEquals("10", lastEvent());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.nonflammable.epidemic.signal.TTFileProvider/external_download/" + apk.getName()),
                install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }
}
