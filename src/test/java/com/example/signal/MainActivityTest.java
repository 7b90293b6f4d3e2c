/*
 * Checks the replies MainActivity's method channels give to Dart calls: device info, the channel
 * config inside the APK, device ids, package info, directories, URL launching, time formatting and
 * the web platform views. Each test gets a fresh Host with a silent printer. The call helper
 * insists the reply came back synchronously and turns an error reply into the text "error CODE".
 * That lets success and failure values be compared with one assertEquals.
 */
package com.example.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.example.signal.start.Host;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host(s -> { });

    /**
     * A null json sends null arguments; otherwise Host.json turns the text into the argument
     * object. Asserting answered means a handler that replies later, or never, fails here instead
     * of yielding a null value.
     */
    private Object call(String channel, String method, String json) throws Exception {
        DartExecutor.Reply reply = host.call(channel, method, json == null ? null : Host.json(json));
        assertTrue(reply.answered);
        return reply.errorCode != null ? "error " + reply.errorCode : reply.value;
    }

    @Test
    public void answersDeviceInfoThroughTheChannelsMainActivityRegisters() throws Exception {
        // sys_version joins model and release, and prefixes the brand only when the model does not
        // already contain it: with brand X and model "X 1" the reply is "X 1" followed by a space
        // and the release.
        String model = Build.MODEL.contains(Build.BRAND) ? Build.MODEL : Build.BRAND + " " + Build.MODEL;
        assertEquals(model + " " + Build.VERSION.RELEASE, call("deviceInfo.plugin", "sys_version", null));
        assertEquals(Build.BRAND, call("deviceInfo.plugin", "brand", null));
        assertEquals(Build.MODEL, call("deviceInfo.plugin", "model", null));
        // The OS version is sent as a string, not a number.
        assertEquals("35", call("deviceInfo.plugin", "osVersion", null));
        // An unknown method is answered with an empty string rather than not-implemented, so Dart
        // always gets a value.
        assertEquals("", call("deviceInfo.plugin", "unknown", null));
    }

    @Test
    public void readsTheChannelConfigPackedInTheApk() throws Exception {
        // The config is read from the file named by sourceDir, so pointing sourceDir at a
        // hand-made zip holding META-INF/channelconfig.json is enough.
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channelconfig.json"));
            zip.write("{\"site_id\":\"s7\",\"soft_id\":\"f7\",\"user_id\":\"u7\",\"node_url\":\"n\"}".getBytes(StandardCharsets.UTF_8));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // The reply keeps site_id and soft_id, renames user_id to mid and drops node_url. Only the
        // method name loadChanel is answered this way; loadChannel gets null.
        assertEquals("{\"site_id\":\"s7\",\"soft_id\":\"f7\",\"mid\":\"u7\"}", call("channel.method", "loadChanel", null));
        assertNull(call("channel.method", "loadChannel", null));
    }

    @Test
    public void answersDeviceIdsOnlyWithPermission() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("865166020000001");
        // Without READ_PHONE_STATE, getImei answers null rather than an error; after the grant it
        // returns the telephony device id.
        assertNull(call("deviceId.plugin", "getImei", null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("865166020000001", call("deviceId.plugin", "getImei", null));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", call("deviceId.plugin", "getAndroidId", null));
    }

    @Test
    public void answersPackageInfoAsTheManifestSays() throws Exception {
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // appName comes from the manifest label and versionCode is sent as a string; the unhandled
        // versionName gets an empty string.
        assertEquals("Epidemic Signal", call("packageInfo.plugin", "appName", null));
        assertEquals(info.versionName, call("packageInfo.plugin", "version", null));
        assertEquals(String.valueOf(info.versionCode), call("packageInfo.plugin", "versionCode", null));
        assertEquals(app.getPackageName(), call("packageInfo.plugin", "packageName", null));
        assertEquals("", call("packageInfo.plugin", "versionName", null));
    }

    @Test
    public void answersTheAppsDirectories() throws Exception {
        assertEquals(app.getCacheDir().getPath(), call("path.provider.plugin", "getTemporaryDirectory", null));
        // getExternalCacheDirectories answers a one-element list, and the documents directory is
        // the private "flutter" app dir.
        assertEquals(List.of(app.getExternalCacheDir().getAbsolutePath()), call("path.provider.plugin", "getExternalCacheDirectories", null));
        assertEquals(app.getDir("flutter", Context.MODE_PRIVATE).getPath(), call("path.provider.plugin", "getApplicationDocumentsDirectory", null));
        assertEquals("", call("path.provider.plugin", "getDownloadsDirectory", null));
    }

    @Test
    public void opensUrlsOnlyWhenAnAppHandlesThem() throws Exception {
        String args = "{\"url\":\"https://example.org/a\"}";
        // With no activity resolving the VIEW intent, both calls answer false and browserLaunch
        // starts nothing.
        assertEquals(false, call("native.tools.plugin", "canLaunchUrl", args));
        assertEquals(false, call("native.tools.plugin", "browserLaunch", args));
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        // Registering a resolver for exactly this VIEW intent is what turns canLaunchUrl to true
        // and lets browserLaunch start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertEquals(true, call("native.tools.plugin", "canLaunchUrl", args));
        // Sent through host.dart.call, so no reply is asserted; only the started VIEW intent is
        // checked.
        host.dart.call("native.tools.plugin", "browserLaunch", Host.json(args));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());
    }

    @Test
    public void formatsSecondsAndMillisecondTimes() throws Exception {
        // A UTC default zone fixes the formatted text. The same instant given as 1234567890
        // seconds or 1234567890000 milliseconds yields 2009-02-13 23:31:30, so the handler tells
        // the two units apart itself. A missing format gives an error reply with code "error".
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2009-02-13 23:31:30", call("native.tools.plugin", "timeFormat", "{\"time\":\"1234567890\",\"format\":\"yyyy-MM-dd HH:mm:ss\"}"));
        assertEquals("2009-02-13 23:31:30", call("native.tools.plugin", "timeFormat", "{\"time\":\"1234567890000\",\"format\":\"yyyy-MM-dd HH:mm:ss\"}"));
        assertEquals("error error", call("native.tools.plugin", "timeFormat", "{\"time\":\"1234567890\"}"));
    }

    @Test
    public void webViewsLoadTheirUrl() throws Exception {
        // Both view types create a WebView with JavaScript on that has loaded the url argument and
        // is attached to a window by the time host.view returns.
        for (String type : new String[]{"com.lele.web.view", "com.plugin.web.view"}) {
            WebView web = (WebView) host.view(type, Host.json("{\"url\":\"https://example.org/" + type + "\"}")).getView();
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertEquals("https://example.org/" + type, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.isAttachedToWindow());
        }
    }
}
