/*
 * Drives the method channels of several SDK plugins through a Host and checks both the reply each
 * call gets and what the SDK's own classes recorded afterwards. Some plugins answer through the
 * reply, while others answer later with an event sent to Dart, so tests read host.dart.events as
 * well. Robolectric supplies the Android runtime, and activities that a plugin starts are looked
 * up with host.activity.
 */
package com.example.signal.java.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.signal.start.Host;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkPluginsTest {
    private final Host host = new Host(s -> { });

    /**
     * A null json stays a null argument, for methods that take none; any other string is parsed by
     * Host.json first.
     */
    private DartExecutor.Reply call(String channel, String method, String json) throws Exception {
        return host.call(channel, method, json == null ? null : Host.json(json));
    }

    @Test
    public void alipayAuthReportsItsOutcomeToDart() throws Exception {
        host.waitMillis(3000); // the SDK refuses an auth within 3 s of the clock's start
        DartExecutor.Reply reply = call("alipay.plugin", "auth", "{\"appid\":\"2021000000000000\"}");
        // The newest event Dart received carries the auth outcome, so it has to be read after the
        // call returns.
        DartExecutor.Event last = host.dart.events.get(host.dart.events.size() - 1);
        assertEquals("alipay.plugin", last.channel);
        // no Alipay app on this device: the SDK answers 4001 and Dart hears authFailed
        assertEquals("authFailed", last.method);
        // auth reports only through that event, so its reply is left unanswered.
        assertFalse(reply.answered);
        // pay with no arguments replies with an empty string.
        assertEquals("", call("alipay.plugin", "pay", null).value);
    }

    @Test
    public void attributionSdkGetsInitRegisterAndLogin() throws Exception {
        // initSDK passes appid and appChannel on to e.b.a.a's config, where they show up as appId
        // and channel.
        call("juliang.method", "initSDK", "{\"appid\":\"a1\",\"appChannel\":\"c1\"}");
        assertEquals("a1", e.b.a.a.config.appId);
        assertEquals("c1", e.b.a.a.config.channel);
        call("juliang.method", "register", null);
        DartExecutor.Reply login = call("juliang.method", "login", "{\"uid\":\"u1\"}");
        assertTrue(login.answered);
        assertEquals("u1", e.b.a.a.userUniqueId);
        // Events are recorded in call order, so the register entry comes before the login entry.
        assertEquals(List.of("register wechat true", "login u1 true"), e.b.a.r.a.events);
        assertTrue(call("juliang.method", "logout", null).answered);
    }

    @Test
    public void meiqiaInitAndChatScreen() throws Exception {
        // With no id, initSDK replies with error code "0" instead of a value.
        assertEquals("0", call("com.lele.mq.method", "initSDK", "{}").errorCode);
        assertEquals(true, call("com.lele.mq.method", "initSDK", "{\"id\":\"key1\"}").value);
        // The id passed to initSDK becomes the app key that MQConfig reports.
        assertEquals("key1", MQConfig.getAppKey());

        // show with no info is refused in the same way, and no chat activity is started.
        assertEquals("0", call("com.lele.mq.method", "show", "{}").errorCode);
        assertNull(host.activity(MQConversationActivity.class));
        assertEquals(true, call("com.lele.mq.method", "show", "{\"info\":{\"name\":\"Li\"}}").value);
        MQConversationActivity chat = host.activity(MQConversationActivity.class);
        Map<String, String> info = new HashMap<>();
        info.put("name", "Li");
        // The info map reaches the chat activity unchanged, as the clientInfo extra.
        assertEquals(info, chat.getIntent().getSerializableExtra("clientInfo"));
        // the lifecycle callback that initSDK registered opens the chat service while it shows
        assertTrue(MQManager.getInstance(chat).isServiceOpen());
        // Pausing and stopping the first activity the host launched makes the same callback close
        // the service again.
        host.launched.get(0).pause().stop();
        assertFalse(MQManager.getInstance(chat).isServiceOpen());
    }

    @Test
    public void oaidIsAnsweredOnceTheSdkReports() throws Exception {
        DartExecutor.Reply first = call("oaid.plugin", "getOaid", null);
        // The first call is answered as soon as it returns, so the id was already reported by
        // then.
        assertTrue(first.answered);
        // Only the length of the id is checked, not its value.
        assertEquals(36, ((String) first.value).length());
        // A second call returns the same id, so the first answer is kept.
        assertEquals(first.value, call("oaid.plugin", "getOaid", null).value);
        assertEquals("", call("oaid.plugin", "getAaid", null).value);
    }

    @Test
    public void umengPreInitOrInit() throws Exception {
        // With preInit true, init stores the key and channel in UMConfigure's static fields.
        assertEquals(true, call("UMeng.plugin", "init", "{\"appKey\":\"k1\",\"channel\":\"c1\",\"preInit\":true}").value);
        assertEquals("k1", UMConfigure.sAppkey);
        assertEquals("c1", UMConfigure.sChannel);
        assertEquals(true, call("UMeng.plugin", "init", "{\"appKey\":\"k1\",\"channel\":\"c1\",\"preInit\":false}").value);
        // With preInit missing, init fails with error code "error", even though key and channel
        // are given.
        assertEquals("error", call("UMeng.plugin", "init", "{\"appKey\":\"k1\",\"channel\":\"c1\"}").errorCode);
    }
}
