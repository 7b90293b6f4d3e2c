/*
 * Follows one task from start to end: a reward video clicked and closed, an install while the app
 * is stopped, then more time until the status reaches 3. Each wait runs while host.main is
 * stopped, and the status is read only after it resumes.
 */
package com.example.signal.task;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.example.signal.java.expand.widgets.RewardActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;

import java.util.Map;

/** task.method queryStatus as Dart calls it: a clicked reward video, an install, time in the app. */
public class TaskJobTest extends TaskDart {

    @Test
    public void clickedVideoThenInstallCompletesAfterTwentySecondsInTheApp() {
        initSdk();
        // Before any click the status is 0, and this same call opens RewardActivity.
        assertEquals("{\"status\":\"0\"}", host.call("task.method", "queryStatus", RELOAD).value);
        View decor = host.activity(RewardActivity.class).getWindow().getDecorView();
        decor.findViewWithTag("ad").performClick();
        decor.findViewWithTag("ad_close").performClick();
        host.pump();
        DartExecutor.Event event = host.dart.events.get(host.dart.events.size() - 1);
        // Closing a video after clicking it sends Dart event_type 9.
        assertEquals("task.method event_type 9", event.channel + " " + event.method + " " + event.arguments);

        host.main.pause().stop();
        host.waitMillis(5_000);
        // The install lands 5 s into the stop; 19 s later the status is 2, and after 20 s more it
        // is 3.
        added("com.x");
        host.waitMillis(19_000);
        host.main.restart().resume();
        assertEquals("19 s since the install", "2", query(1));
        host.main.pause().stop();
        host.waitMillis(20_000);
        host.main.restart().resume();
        assertEquals("3", query(1));

        assertEquals("0", query(0));
        // Once event 0 has been queried, event 1 reads 0 as well.
        assertEquals("0", query(1));
        DartExecutor.Reply unknown = host.call("task.method", "queryStatus", Map.of("event", 7));
        // An event number not handled here fails with error code 0 and the message unknown
        // 'event'.
        assertEquals("0 unknown 'event'", unknown.errorCode + " " + unknown.errorMessage);
    }
}
