/*
 * Checks what reload does after a clicked video's package has been installed. While the package
 * has no launcher activity, reload starts a fresh RewardActivity. Once it has one, reload sends
 * event 12 and starts that activity with the new-task and reset-task-if-needed flags.
 */
package com.example.signal.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.signal.java.expand.widgets.RewardActivity;

import org.junit.Test;

public class TaskLaunchTest extends TaskDart {

    @Test
    public void reloadLaunchesTheInstalledAppElseLoadsAFreshVideo() throws Exception {
        initSdk();
        watch(8, true, 0);
        added("com.x");
        assertEquals("not installed", RewardActivity.class.getName(), reload().getComponent().getClassName());

        ComponentName main = new ComponentName("com.x", "com.x.Main");
        // Registers com.x.Main with a MAIN and LAUNCHER filter, so the package now has an activity
        // that can be launched.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Intent launch = reload();
        assertEquals("12", lastEvent());
        assertEquals(main, launch.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, launch.getFlags());
    }
}
