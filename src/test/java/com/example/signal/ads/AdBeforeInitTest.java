/*
 * Drives a video show and a banner view before the ad SDK is initialized and checks that both fail
 * with the SDK's not-initialized error. It then calls initSDK and sees a later show succeed. It
 * runs in a class of its own because every other ad test would leave the SDK initialized for the
 * process and hide the failing path.
 */
package com.example.signal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.example.signal.java.expand.widgets.RewardActivity;
import com.example.signal.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The ad SDK's init cannot be undone: a class of its own. */
@RunWith(RobolectricTestRunner.class)
public class AdBeforeInitTest {

    @Test
    public void loadsFailUntilInitSdk() throws Exception {
        Host host = new Host(s -> { });
        host.call("topon.method", "showVideo", Host.json("{\"id\":\"p1\",\"scene\":\"s1\"}"));
        // The failed load finishes the reward activity at once, and Dart gets didError followed by
        // didClose with ecpm 0.
        assertTrue(host.activity(RewardActivity.class).isDestroyed());
        host.view("topon.banner.view", Host.json("{\"id\":\"b1\",\"w\":300.0}"));
        String error = "\"message\":\"code:2001, desc:SDK not initialized\"}";
        assertEquals(List.of("didError {\"id\":\"p1\"," + error, "didClose {\"id\":\"p1\",\"ecpm\":\"0\"}"),
                AdJobsTest.events(host.dart, "topon.method.video"));
        assertEquals(List.of("didError {\"id\":\"b1\"," + error), AdJobsTest.events(host.dart, "topon.banner.view_0"));

        // an empty appChannel takes the channel config's site_id (initSdk does not use it) and inits
        host.call("topon.method", "initSDK", Host.json("{\"key\":\"k\",\"sec\":\"s\",\"appName\":\"a\",\"appChannel\":\"\"}"));
        assertTrue(ATSDK.isInitialized());
        host.call("topon.method", "showVideo", Host.json("{\"id\":\"p2\",\"scene\":\"s1\"}"));
        // Index 2 skips the two events left by the failed show of p1.
        assertEquals("didSuccess {\"id\":\"p2\"}", AdJobsTest.events(host.dart, "topon.method.video").get(2));
    }
}
