package com.beltero.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Multi-window bridge. Android shows every Activity instance ("window") in its recents list,
 * so two MainActivity instances = two entries. This plugin lets the web layer detect on start
 * whether the app was closed from recents, and lets the web layer spawn a fresh window via a
 * new MainActivity instance.
 */
@CapacitorPlugin(name = "AppWindow")
public class AppWindowPlugin extends Plugin {

    static final String PREFS = "beltero_session";
    static final String KEY_CLOSED_FROM_RECENTS = "closed_from_recents";
    /**
     * Written by openNewWindow into the new activity's intent and read back from it by
     * consumeLaunchState, so both sides must use these same keys.
     */
    static final String EXTRA_NEW_WINDOW = "beltero.newWindow";
    static final String EXTRA_NOTEBOOK = "beltero.notebookId";
    /**
     * Called by the web layer on boot.
     * Returns `closedFromRecents` (the stored closed-from-recents flag), `newWindow` (true if this
     * activity was launched via openNewWindow) and, for new windows, the requested `notebookId`.
     * Clears the closedFromRecents flag after reading, unless this is a new window.
     */
    @PluginMethod
    public void consumeLaunchState(PluginCall call) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean closed = prefs.getBoolean(KEY_CLOSED_FROM_RECENTS, false);

        // With no attached activity there is no launch intent, and the launch is treated as not a
        // new window.
        Intent launchIntent = getActivity() != null ? getActivity().getIntent() : null;
        boolean isNewWindow = launchIntent != null && launchIntent.getBooleanExtra(EXTRA_NEW_WINDOW, false);

        JSObject out = new JSObject();
        out.put("closedFromRecents", closed);
        out.put("newWindow", isNewWindow);
        // The notebookId key is left out entirely when absent, rather than sent as null.
        if (isNewWindow && launchIntent.getStringExtra(EXTRA_NOTEBOOK) != null) {
            out.put("notebookId", launchIntent.getStringExtra(EXTRA_NOTEBOOK));
        }

        // Only a window that is not new clears the flag, so opening another window never resets
        // it. The value sent back was already read into closed.
        if (!isNewWindow && closed) {
            prefs.edit().putBoolean(KEY_CLOSED_FROM_RECENTS, false).apply();
        }
        call.resolve(out);
    }

    /**
     * Starts a brand-new MainActivity instance as an independent window in the system recents
     * list. Accepts `notebookId` so each window can open a specific notebook.
     *
     * NEW_TASK + MULTIPLE_TASK + NEW_DOCUMENT force a separate task for every window;
     * LAUNCH_ADJACENT asks the system to show it next to the current one where supported.
     */
    @PluginMethod
    public void openNewWindow(PluginCall call) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
        );
        // Makes the new instance report newWindow and leave the stored flag in place.
        intent.putExtra(EXTRA_NEW_WINDOW, true);
        String notebookId = call.getString("notebookId");
        if (notebookId != null) {
            intent.putExtra(EXTRA_NOTEBOOK, notebookId);
        }
        getActivity().startActivity(intent);
        // Resolves once startActivity returns, which does not mean the new window has booted.
        call.resolve();
    }

}
