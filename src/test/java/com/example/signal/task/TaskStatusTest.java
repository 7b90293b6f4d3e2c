/*
 * Checks the event 1 status digit through each step that might set it: a load before initSDK, a
 * video closed without a click, a clicked one, and one from firm 15 followed by an added package.
 */
package com.example.signal.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.signal.java.expand.widgets.RewardActivity;

import org.junit.Test;

/** The task id comes from a clicked video; what counts after it depends on the ad source. */
public class TaskStatusTest extends TaskDart {

    @Test
    public void statusFollowsTheClickAndTheAdSource() {
        host.call("task.method", "queryStatus", RELOAD);
        // A load before init fails, and RewardActivity is destroyed as a result.
        assertTrue("before initSDK the load fails", host.activity(RewardActivity.class).isDestroyed());
        assertEquals("0", query(1));
        initSdk();
        watch(8, false, 0);
        assertEquals("closed without a click: no task", "0", query(1));
        watch(8, true, 0);
        assertEquals("clicked, nothing installed", "1", query(1));
        watch(15, true, 0);
        added("com.x");
        assertEquals("source 1: an added package alone is no install", "1", query(1));
    }
}
