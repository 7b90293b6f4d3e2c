/*
 * Tests the pieces the ad jobs build on without initializing the ad SDK: reward tips as a toast or
 * a window overlay, their countdown, platform-view error JSON, DownloadManager's APK search and
 * how AdManager reports load errors. setUp takes the Host's main activity and its decor view. The
 * tip overlays are added to that decor view as direct children with id reward_tips.
 */
package com.example.signal.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.signal.ads.core.listener.InterstitialListener;
import com.example.signal.ads.core.listener.NativeListener;
import com.example.signal.ads.core.listener.RewardListener;
import com.example.signal.ads.core.listener.RewardVideoListener;
import com.example.signal.ads.core.listener.SplashListener;
import com.example.signal.ads.core.manager.AdManager;
import com.example.signal.ads.core.manager.DownloadManager;
import com.example.signal.ads.core.manager.RewardTipsManager;
import com.example.signal.java.expand.widgets.AdPlatformView;
import com.example.signal.java.expand.widgets.AdView;
import com.example.signal.sdk.ads.util.AdConfig;
import com.example.signal.start.Host;
import com.nonflammable.epidemic.signal.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rules the ad jobs rest on; no test here inits the ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Host host;
    private Activity activity;
    private ViewGroup decor;

    @Before
    public void setUp() {
        host = new Host(s -> { });
        activity = host.main.get();
        decor = (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Counts only direct children of the decor view, so a tip nested deeper is not seen.
     */
    private int tipViews() {
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i).getId() == R.id.reward_tips) count++;
        return count;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tipsShowAsToastOrAtTheTopOrBottom() {
        RewardTipsManager tips = RewardTipsManager.getInstance();
        // Position 0 shows the text as a toast with HTML stripped and adds no overlay.
        tips.showTips(activity, 0, 0, "<b>toast</b> tip");
        assertEquals("toast tip", text(ShadowToast.getLatestToast().getView(), R.id.tv_text));
        assertEquals(0, tipViews());
        int[] at = new int[2];
        for (int position : new int[] {1, 2}) {
            tips.showTips(activity, position, 0, "tip " + position);
            // 100 ms lets the overlay be laid out. After the second position there is still one
            // overlay, so a new tip replaces the earlier one.
            host.waitMillis(100);
            assertEquals(1, tipViews());
            View text = decor.findViewById(R.id.reward_tips).findViewById(R.id.window_text);
            assertEquals("tip " + position, text(text, R.id.window_text));
            text.getLocationInWindow(at);
            // the top tip's text starts at the top of the window, the bottom tip's text ends at its bottom
            assertEquals(position == 1 ? 0 : decor.getHeight() - text.getHeight(), at[1]);
        }
    }

    @Test
    public void countdownRemovesTheTipAfterItsSeconds() {
        // A countdown of 2 removes the tip at exactly 2000 ms. A countdown of 0 keeps it, still
        // there after a minute.
        RewardTipsManager.getInstance().showTips(activity, 1, 2, "top");
        host.waitMillis(1999);
        assertEquals(1, tipViews());
        host.waitMillis(1);
        assertEquals(0, tipViews());
        RewardTipsManager.getInstance().showTips(activity, 2, 0, "bottom");
        host.waitMillis(60_000);
        assertEquals(1, tipViews());
    }

    @Test
    public void platformViewErrorWithQuotesStaysJson() throws Exception {
        // The array lets the anonymous AdView hand out its listener; loadAd does nothing, so no
        // SDK load runs.
        RewardListener[] listener = new RewardListener[1];
        AdView adView = new AdView(activity) {
            @Override public void setAdvListener(RewardListener advListener) { listener[0] = advListener; }
            @Override public void loadAd() { }
        };
        // Id 7 names the event channel topon.banner.view_7.
        new AdPlatformView(adView, host.dart, 7, Map.<String, Object>of("id", "b7"), "3");
        // The message holds quotes; the event must still parse as JSON and give the text back
        // unchanged, so it is escaped rather than pasted in.
        listener[0].onError(0, "no \"fill\"", "b7");
        String event = AdJobsTest.events(host.dart, "topon.banner.view_7").get(0);
        assertEquals("no \"fill\"", new JSONObject(event.substring("didError ".length())).getString("message"));
    }

    /**
     * Creates an empty apk whose modified time is the given minute after the epoch, so the newest
     * file is the one with the largest minute.
     */
    private static File apk(String dir, String name, int minute) throws Exception {
        File file = new File(dir, name + ".apk");
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(minute * 60_000L);
        return file;
    }

    @Test
    public void downloadManagerFindsTheNewApk() throws Exception {
        DownloadManager downloads = DownloadManager.getInstance();
        // Each converted source picks a search below: "1" uses the paths added with addFilePath,
        // "3" the external APK dir and "5" the files given to setDownloadFiles.
        assertEquals(List.of("1", "5", "3", "7"), List.of(downloads.convertAdSource(15),
                downloads.convertAdSource(28), downloads.convertAdSource(8), downloads.convertAdSource(7)));
        // With a, b, a again and an empty path added, source 1 answers b, so neither the repeated
        // a nor the empty path wins.
        for (String path : new String[] {"/d/a.apk", "/d/b.apk", "/d/a.apk", ""}) downloads.addFilePath(path);
        assertEquals(new File("/d/b.apk"), downloads.checkDownloadFiles("1"));

        File a = apk(DownloadManager.externalApkDir, "a", 1);
        assertEquals("no snapshot: the newest", a, downloads.checkDownloadFiles("3"));
        downloads.setCacheApkFiles(List.of(a));
        File b = apk(DownloadManager.externalApkDir, "b", 2);
        assertEquals("the newest, not in the snapshot", b, downloads.checkDownloadFiles("3"));
        downloads.setCacheApkFiles(List.of(b, a));
        assertEquals("the newest in the snapshot: the oldest", a, downloads.checkDownloadFiles("3"));

        File c = apk(DownloadManager.externalDownloadDir, "c", 3);
        // Source 5 searches the list set here; with d at minute 4 and c at minute 3, it answers c.
        downloads.setDownloadFiles(List.of(apk(DownloadManager.externalDownloadDir, "d", 4), c));
        assertEquals(c, downloads.checkDownloadFiles("5"));
    }

    @Test
    public void loadErrorsReachTheListenerWithTheSdkCodeAsANumber() {
        List<String> errors = new ArrayList<>();
        // One dynamic proxy implements all four listener types, records each onError as "code
        // message" and returns null for every other callback.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RewardVideoListener.class,
                SplashListener.class, InterstitialListener.class, NativeListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) errors.add(args[0] + " " + args[1]);
                    return null;
                });
        AdManager ads = AdManager.getInstance();
        // Five loads with an empty id fail with code 0 without reaching the SDK. The sixth has an
        // id, reaches the uninitialized SDK and fails with 2001 as a number. pump delivers errors
        // posted to the main looper before the list is compared.
        ads.loadRewardVideo("", null, (RewardVideoListener) listener);
        ads.loadSplash("", null, (SplashListener) listener);
        ads.loadInterstitial(activity, "", null, (InterstitialListener) listener);
        ads.loadBanner(activity, "", 300, 0, (NativeListener) listener);
        ads.loadNative(activity, "", 1, 300, (NativeListener) listener);
        ads.loadRewardVideo("p1", null, (RewardVideoListener) listener);
        host.pump();
        List<String> expected = new ArrayList<>(Collections.nCopies(5, "0 postid is empty"));
        expected.add("2001 code:2001, desc:SDK not initialized");
        assertEquals(expected, errors);
        // A code that does not parse as a number, such as x1, converts to 0.
        assertEquals(0, AdConfig.getInstance().convertErrorCode("x1"));
    }
}
