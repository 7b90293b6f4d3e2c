/*
 * Shared steps for the task.method tests: starting the ad SDK, playing a reward video, faking an
 * install or a downloaded APK, and reading back a status digit. watch and reload both send the
 * RELOAD event, which opens RewardActivity, while query sends other events and reads the reply.
 * initSdk has to run before watch, because ATSDK.init as shown only sets the flag that loads
 * check, and loads fail until it is set.
 */
package com.example.signal.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.example.signal.java.expand.widgets.RewardActivity;
import com.example.signal.start.Host;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Dart's side of task.method on a fresh MainActivity. The app's singletons live as long as the JVM,
 * which Surefire forks per test class, so each case that needs a fresh task is a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TaskDart {
    /**
     * Event 2 with placement id p1; Map.of makes it immutable, so every test can share this one
     * copy.
     */
    static final Map<String, Object> RELOAD = Map.of("event", 2, "id", "p1", "scene", "s", "tips", "t");
    final Host host = new Host(s -> {});
    final Application app = RuntimeEnvironment.getApplication();

    void initSdk() {
        // The keys and names are sample values; a load only checks that init has run.
        host.call("topon.method", "initSDK", Map.of("key", "k", "sec", "s", "appName", "a", "appChannel", "c"));
    }

    /** A reward video from that ad network, clicked or not, left open that long, then closed. */
    void watch(int networkFirmId, boolean click, long openMillis) {
        // Set before the load, because ATAdInfo reads this static value when the video's ad info
        // is created.
        ATAdInfo.networkFirmId = networkFirmId;
        host.call("task.method", "queryStatus", RELOAD);
        // The tags come from the placeholder view: the whole ad view has tag ad, and its close
        // button has tag ad_close.
        View decor = host.activity(RewardActivity.class).getWindow().getDecorView();
        if (click) decor.findViewWithTag("ad").performClick();
        // The close comes openMillis after the click on the host's clock.
        host.waitMillis(openMillis);
        decor.findViewWithTag("ad_close").performClick();
        host.pump();
    }

    void added(String packageName) {
        // The same package-added broadcast the system sends on an install, using the package:
        // scheme.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        host.pump();
    }

    /** A downloaded APK of that package in that folder. */
    File apk(String dir, String packageName) throws Exception {
        File file = new File(dir, "x.apk");
        file.getParentFile().mkdirs();
        // An empty file is enough, because the package name comes from the archive info registered
        // below, not from the file's bytes.
        new FileOutputStream(file).close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Robolectric's package manager now reports this package for the file's path, as though
        // the APK had been parsed.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    /** Event 2; the activity it starts, before the host launches it. */
    Intent reload() {
        // Sent through host.dart instead of host.call, and the intent is taken from the
        // application's queue of started activities.
        host.dart.call("task.method", "queryStatus", RELOAD);
        return shadowOf(app).getNextStartedActivity();
    }

    String lastEvent() {
        return String.valueOf(host.dart.events.get(host.dart.events.size() - 1).arguments);
    }

    /** The status digit of a reply to that event. */
    String query(int event) {
        // Removes every non-digit, so a reply of {"status":"3"} gives "3".
        return ((String) host.call("task.method", "queryStatus", Map.of("event", event)).value).replaceAll("\\D", "");
    }
}
