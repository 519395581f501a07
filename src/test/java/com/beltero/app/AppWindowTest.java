package com.beltero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppWindowTest {

    @Test
    public void closingFromRecentsIsReportedOnceByTheNextLaunch() throws Exception {
        try (WebLayer web = new WebLayer()) {
            Intent started = shadowOf(web.activity).getNextStartedService();
            assertEquals(TaskWatcherService.class.getName(), started.getComponent().getClassName());
            // Declared in the manifest, so Android runs it and tells it of the task's removal.
            assertNotNull(web.activity.getPackageManager().resolveService(started, 0));
            Robolectric.buildService(TaskWatcherService.class, started).create().startCommand(0, 1).get().onTaskRemoved(null);

            assertTrue(web.call("AppWindow", "consumeLaunchState", "{}").getBoolean("closedFromRecents"));
            assertFalse(web.call("AppWindow", "consumeLaunchState", "{}").getBoolean("closedFromRecents"));
        }
    }
}
