/*
 * Plays the ad jobs the way Dart calls them over topon.method and the topon platform views. Tests
 * click the ad and its close button by view tag and read back the events sent to Dart per channel.
 * setUp writes a channel config into a temp APK, builds a fresh Host and calls initSDK before
 * every test, so each test starts with the SDK initialized. Events are compared as "method
 * arguments" strings in order, which pins both the callback order and the JSON each callback
 * sends.
 */
package com.example.signal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.example.signal.ads.core.manager.RewardTipsManager;
import com.example.signal.java.expand.widgets.NativeAdRenderer;
import com.example.signal.java.expand.widgets.RewardActivity;
import com.example.signal.java.expand.widgets.SplashActivity;
import com.example.signal.start.Host;
import com.nonflammable.epidemic.signal.R;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The ad jobs, as Dart calls them. The core AdManager (a singleton) keeps a loaded ad from one test
 * to the next, so the cache test runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdJobsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // the channel config inside the installed APK, read once per process
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channelconfig.json"));
            zip.write("{\"site_id\":\"s1\",\"soft_id\":\"f1\",\"user_id\":\"u1\",\"node_url\":\"n\"}".getBytes());
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        host = new Host(s -> { });
        topon("initSDK", "{\"key\":\"k\",\"sec\":\"s\",\"appName\":\"a\",\"appChannel\":\"c\"}");
    }

    /**
     * Every topon.method call made through here must answer true synchronously; a false, an error
     * or a late reply fails the test.
     */
    private void topon(String method, String json) throws Exception {
        assertEquals(true, host.call("topon.method", method, Host.json(json)).value);
    }

    /** "method arguments" of each event sent to Dart on the channel. */
    static List<String> events(DartExecutor dart, String channel) {
        // Reads every event host.dart has recorded so far, in send order, across all calls of the
        // test. An event with empty arguments, such as didRemove, ends in a trailing space.
        List<String> out = new ArrayList<>();
        for (DartExecutor.Event e : dart.events) if (e.channel.equals(channel)) out.add(e.method + " " + e.arguments);
        return out;
    }

    /**
     * Searches the whole decor view, so it also finds views the ad code adds to the window beside
     * the activity's content; null when absent.
     */
    private static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void cacheServesTheNextShowWithoutALoad() throws Exception {
        // Caches types 6, 2 and 4 under ids c6, c2 and c4; below, c2 is used with showModel, c6
        // with showSplash and c4 with showVideo.
        for (String type : new String[] {"6", "2", "4"}) topon("cache", "{\"type\":\"" + type + "\",\"id\":\"c" + type + "\"}");
        // a cached ad is there at once; a load would answer only when the main looper runs
        host.dart.call("topon.method", "showModel", Host.json("{\"id\":\"c2\"}"));
        // The model ad draws on the current activity, while splash and video start their own
        // activities, which created() builds from the next started intent.
        closeShownAd(host.main.get());
        host.dart.call("topon.method", "showSplash", Host.json("{\"id\":\"c6\"}"));
        closeShownAd(created(SplashActivity.class));
        host.dart.call("topon.method", "showVideo", Host.json("{\"id\":\"c4\"}"));
        closeShownAd(created(RewardActivity.class));
    }

    private Activity created(Class<? extends Activity> type) {
        // Runs only onCreate, with no looper pump, so the close button is there only if the cached
        // ad was shown during create.
        return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
    }

    private static void closeShownAd(Activity activity) {
        // The message names the activity, so a missing close button shows which show did not use
        // the cache.
        assertNotNull(activity.getClass().getSimpleName() + " shows the cached ad at once", tagged(activity, "ad_close"));
        tagged(activity, "ad_close").performClick();
    }

    private List<String> methods(String channel) {
        List<String> out = new ArrayList<>();
        // Keeps only the method name of each event.
        for (String event : events(host.dart, channel)) out.add(event.split(" ")[0]);
        return out;
    }

    @Test
    public void initAdpopConfigDrivesTheAdTips() throws Exception {
        // initAdpop takes its JSON as a plain string. The malformed second call leaves the first
        // config in place, since showAdTips("3") still shows tipText3 with its tags stripped.
        host.call("topon.method", "initAdpop", "{\"tipsEnabled\":\"1\",\"tipText3\":\"<b>Install</b> it\",\"delaySeconds\":\"2\"}");
        host.call("topon.method", "initAdpop", "{bad");
        RewardTipsManager.getInstance().showAdTips("3");
        assertEquals("Install it", AdRulesTest.text(ShadowToast.getLatestToast().getView(), R.id.tv_text));
        // With delaySeconds 2 the repeat is bracketed to the millisecond: one toast at 4999 ms, a
        // second at 5000 ms.
        host.waitMillis(4999);
        assertEquals(1, ShadowToast.shownToastCount());
        host.waitMillis(1);
        assertEquals("the tip again after delaySeconds + 3 s", 2, ShadowToast.shownToastCount());
        // Stops the repeat so it cannot add toasts to the count checked below.
        RewardTipsManager.getInstance().cancelTips(host.main.get());

        // tipsEnabled 0 turns tips off, so the toast count stays at 2.
        host.call("topon.method", "initAdpop", "{\"tipsEnabled\":\"0\",\"tipText3\":\"x\"}");
        RewardTipsManager.getInstance().showAdTips("3");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void nativeView() throws Exception {
        // Each platform view gets its own channel topon.native.view_N, numbered in creation order
        // from 0.
        host.view("topon.native.view", Host.json("{\"id\":\"n1\",\"w\":300.0,\"h\":100.0}"));
        // An empty id is refused with didError and a fixed message, and no ad is shown for it.
        host.view("topon.native.view", Host.json("{\"id\":\"\",\"w\":300.0}"));
        // Only the first view shows an ad, so the ad_close found belongs to it; its click sends
        // didDislike after didSuccess and didHeight.
        tagged(host.main.get(), "ad_close").performClick();
        assertEquals(List.of("didSuccess", "didHeight", "didDislike"), methods("topon.native.view_0"));
        assertEquals(List.of("didError {\"id\":\"\",\"message\":\"广告位ID错误\"}"), events(host.dart, "topon.native.view_1"));

        // an express ad that brings no media view hides the template and renders
        NativeAdRenderer renderer = new NativeAdRenderer(host.main.get());
        View express = renderer.createView(host.main.get(), 8);
        renderer.renderAdView(express, new CustomNativeAd("t", "d", "c", "f") {
            @Override
            public boolean isNativeExpress() {
                return true;
            }
        });
        assertEquals(View.GONE, express.findViewById(R.id.native_ad_title).getVisibility());
    }

    @Test
    public void showBannerViewThenRemoveIt() throws Exception {
        // Banner b1 with width 300 and no height.
        PlatformView view = host.view("topon.banner.view", Host.json("{\"id\":\"b1\",\"w\":300.0}"));
        View banner = tagged(host.main.get(), "ad");
        // The click and close reach Dart as didClick and didDislike. remove on the view's own
        // channel detaches the view and sends didRemove with empty arguments.
        banner.performClick();
        banner.findViewWithTag("ad_close").performClick();
        host.call("topon.banner.view_0", "remove", null);
        assertNull(view.getView().getParent());
        // didShow carries scene 9 although no scene was passed. Height: 300 * 90 / 600 = 45.
        assertEquals(List.of("didShow {\"id\":\"b1\",\"scene\":\"9\"}", "didSuccess {\"id\":\"b1\"}",
                // no h: 600:90 of the width
                "didHeight {\"id\":\"b1\",\"height\":\"45\"}", "didClick {\"id\":\"b1\"}",
                "didDislike {\"id\":\"b1\"}", "didRemove "), events(host.dart, "topon.banner.view_0"));
    }

    @Test
    public void showModelOnTheCurrentActivity() throws Exception {
        // showModel answers true at once; the ad then appears on the current activity.
        topon("showModel", "{\"id\":\"m1\",\"scene\":\"s\"}");
        tagged(host.main.get(), "ad").performClick();
        tagged(host.main.get(), "ad_close").performClick();
        // Once the activity is finishing, the next showModel still answers true but reports only a
        // didError event, with no didShow.
        host.main.get().finish();
        topon("showModel", "{\"id\":\"m2\",\"scene\":\"s\"}");
        assertEquals(List.of("didShow {\"id\":\"m1\"}", "didSuccess {\"id\":\"m1\"}", "didClick {\"id\":\"m1\"}",
                "didClose {\"id\":\"m1\"}", "didError {\"id\":\"m2\",\"message\":\"activity is finish or ad not exist!\"}"),
                events(host.dart, "topon.method.model"));
    }

    @Test
    public void showSplash() throws Exception {
        // Splash events arrive on topon.splash.view, not topon.method.video, and didSuccess
        // precedes didShow.
        topon("showSplash", "{\"id\":\"s1\",\"scene\":\"sc\"}");
        SplashActivity splash = host.activity(SplashActivity.class);
        tagged(splash, "ad").performClick();
        tagged(splash, "ad_close").performClick();
        // pump runs the queued finish, so the splash activity reaches destroyed.
        host.pump();
        assertTrue(splash.isDestroyed());
        assertEquals(List.of("didSuccess {\"id\":\"s1\"}", "didShow {\"id\":\"s1\",\"scene\":\"sc\"}",
                "didClick {\"id\":\"s1\"}", "didClose {\"id\":\"s1\"}"), events(host.dart, "topon.splash.view"));
    }

    @Test
    public void showVideoWithATopTipAndTheAdLog() throws Exception {
        // gravity 1 puts the tip at the top, the same position as showTips position 1 in
        // AdRulesTest.
        topon("showVideo", "{\"id\":\"p1\",\"scene\":\"s1\",\"tips\":\"watch\",\"gravity\":1,\"delaySecond\":0}");
        RewardActivity video = host.activity(RewardActivity.class);
        View tip = video.getWindow().getDecorView().findViewById(R.id.reward_tips);
        assertEquals("watch", AdRulesTest.text(tip, R.id.window_text));
        tagged(video, "ad").performClick();
        tagged(video, "ad_close").performClick();
        host.pump();
        // Closing removes the tip overlay from the window and, once pumped, destroys the activity.
        assertNull(tip.getParent());
        assertTrue(video.isDestroyed());
        assertEquals(List.of("didSuccess {\"id\":\"p1\"}", "didShow {\"id\":\"p1\",\"scene\":\"s1\"}",
                "didRewardVerify {\"id\":\"p1\"}", "didClick {\"id\":\"p1\"}", "didClose {\"id\":\"p1\",\"ecpm\":\"0\"}"),
                events(host.dart, "topon.method.video"));
        // The ad log is the only event on the bare topon.method channel. Its JSON joins the show's
        // id and scene with the site_id and soft_id from setUp's config.
        List<String> logs = events(host.dart, "topon.method");
        assertEquals(1, logs.size());
        JSONObject log = new JSONObject(logs.get(0).substring("adLog ".length()));
        assertEquals("p1 s1 s1 f1", log.get("ad_code") + " " + log.get("ad_position") + " " + log.get("site_id") + " " + log.get("soft_id"));
    }
}
