/*
 * Robolectric tests of the window plugin's launch state, driven through WebLayer as page script
 * would. Removing the task from recents sets a stored flag that the next consumeLaunchState
 * reports once. openNewWindow starts MainActivity in a separate, adjacent task, and its intent
 * carries the optional notebook id.
 */
package com.beltero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppWindowTest {

    @Test
    public void closingFromRecentsIsReportedOnceByTheNextLaunch() throws Exception {
        try (WebLayer web = new WebLayer()) {
            // The activity's launch is expected to have started the watcher, so it is the first
            // service start the shadow recorded.
            Intent started = shadowOf(web.activity).getNextStartedService();
            assertEquals(TaskWatcherService.class.getName(), started.getComponent().getClassName());
            // Declared in the manifest, so Android runs it and tells it of the task's removal.
            assertNotNull(web.activity.getPackageManager().resolveService(started, 0));
            // Runs a service built from that intent through create and start, then calls
            // onTaskRemoved, which commits the flag that consumeLaunchState reads next.
            Robolectric.buildService(TaskWatcherService.class, started).create().startCommand(0, 1).get().onTaskRemoved(null);

            JSONObject state = web.call("AppWindow", "consumeLaunchState", "{}");
            assertTrue(state.getBoolean("closedFromRecents"));
            assertFalse(state.getBoolean("newWindow"));
            assertFalse(state.has("notebookId"));
            // The second call reports false because the first call consumed the stored flag.
            assertFalse(web.call("AppWindow", "consumeLaunchState", "{}").getBoolean("closedFromRecents"));
        }
    }

    @Test
    public void openNewWindowStartsAnotherTaskThatKeepsTheStoredFlag() throws Exception {
        try (WebLayer web = new WebLayer()) {
            web.call("AppWindow", "openNewWindow", "{\"notebookId\":\"nb-7\"}");
            Intent intent = shadowOf(web.activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT;
            // Masking keeps only these four bits, so any other flags on the intent don't affect
            // the check.
            assertEquals(flags, intent.getFlags() & flags);
            web.call("AppWindow", "openNewWindow", "{}");
            Intent withoutNotebook = shadowOf(web.activity).getNextStartedActivity();

            // The flag is stored after both windows were requested, so it is present when each new
            // window starts.
            web.activity.getSharedPreferences(AppWindowPlugin.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(AppWindowPlugin.KEY_CLOSED_FROM_RECENTS, true).commit();
            try (WebLayer window = new WebLayer(intent)) {
                JSONObject state = window.call("AppWindow", "consumeLaunchState", "{}");
                assertTrue(state.getBoolean("newWindow"));
                assertEquals("nb-7", state.getString("notebookId"));
                // A window started by openNewWindow leaves the flag stored, so even its second
                // call still reports it.
                assertTrue(window.call("AppWindow", "consumeLaunchState", "{}").getBoolean("closedFromRecents"));
            }
            try (WebLayer window = new WebLayer(withoutNotebook)) {
                JSONObject state = window.call("AppWindow", "consumeLaunchState", "{}");
                assertTrue(state.getBoolean("newWindow"));
                // Without a notebook id the state has no notebookId key at all, not an empty
                // value.
                assertFalse(state.has("notebookId"));
            }
        }
    }
}
