/*
 * Checks that a clicked video with no download seen 20 s after the click settles at status 3, and
 * that an APK which appears only afterwards does not change that status.
 */
package com.example.signal.task;

import static org.junit.Assert.assertEquals;

import com.example.signal.ads.core.manager.DownloadManager;

import org.junit.Test;

public class TaskCompletedTest extends TaskDart {

    @Test
    public void noDownloadTwentySecondsAfterTheClickCompletesAndSticks() throws Exception {
        initSdk();
        watch(8, true, 20_000);
        assertEquals("no download 20 s after the click", "3", query(1));
        apk(DownloadManager.externalApkDir, "com.x");
        assertEquals("a download found later changes nothing", "3", query(1));
    }
}
