/*
 * Records in shared preferences that the user swiped the app's task away, so the next launch can
 * report it. The service keeps no state of its own and ends once the flag is written.
 */
package com.beltero.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity on every start. Android tells a started service when the user removes
 * the app's task from the recents list; the service then stores the closed-from-recents flag that
 * AppWindowPlugin.consumeLaunchState reports, and stops.
 */
public class TaskWatcherService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only ever runs as a started
        // service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // commit, not apply: the process may end right after the task is removed.
        getSharedPreferences(AppWindowPlugin.PREFS, MODE_PRIVATE).edit()
            .putBoolean(AppWindowPlugin.KEY_CLOSED_FROM_RECENTS, true).commit();
        stopSelf();
    }
}
