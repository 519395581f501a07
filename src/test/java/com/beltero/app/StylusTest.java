/*
 * Tests how MainActivity routes key and stylus-button input to the Stylus plugin. Bound codes, any
 * key in learning mode, the primary stylus button key and stylus or eraser button motions are sent
 * as stylusEvent data. Other keys pass on to normal handling. Whether anything was sent is judged
 * by comparing the bridge's last evaluated script before and after dispatch.
 */
package com.beltero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StylusTest {

    /**
     * Sets the capture rules first, then registers the stylusEvent listener, so that later events
     * are delivered to the web view.
     */
    private static WebLayer listening(String capture) throws Exception {
        WebLayer web = new WebLayer();
        web.call("Stylus", "setCapture", capture);
        web.call("Stylus", "addListener", "{\"eventName\":\"stylusEvent\"}");
        return web;
    }

    /** Sends a key to MainActivity; returns the event sent to the web layer, or null if none was. */
    private static JSONObject key(WebLayer web, int action, int keyCode, int scanCode, boolean swallowed) throws Exception {
        String before = web.lastScript();
        // The key is built with repeat 0, meta state 0 and device id -1. The assertion checks
        // whether dispatchKeyEvent reported it as consumed.
        assertEquals(swallowed, web.activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, -1, scanCode)));
        return before.equals(web.lastScript()) ? null : web.lastData();
    }

    @Test
    public void boundKeysAreSwallowedAndSentOthersPassOn() throws Exception {
        // 29 is KEYCODE_A's value and 1331 is a scan-code binding. The non-numeric "x" entry must
        // not stop the numeric codes from matching.
        try (WebLayer web = listening("{\"codes\":[29,\"x\",1331]}")) {
            // KEYCODE_A equals the bound 29, so this press is swallowed and sent with the action
            // "down".
            JSONObject event = key(web, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 30, true);
            assertEquals("key", event.getString("kind"));
            assertEquals(29, event.getInt("code"));
            assertEquals(KeyEvent.keyCodeToString(29), event.getString("name"));
            assertEquals("", event.getString("device"));
            assertEquals("down", event.getString("action"));
            assertEquals(0, event.getInt("repeat"));
            // A button known only by its scan code is bound as 1000 + scan code.
            event = key(web, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 331, true);
            assertEquals(1331, event.getInt("code"));
            assertEquals("SCAN_331", event.getString("name"));
            assertEquals("up", event.getString("action"));

            // KEYCODE_B is not bound, so the key passes on and nothing is sent.
            assertNull(key(web, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 48, false));
            // ACTION_MULTIPLE is neither down nor up, so even bound KEYCODE_A passes on unsent.
            assertNull(key(web, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 30, false));
        }
    }

    @Test
    public void learningAndPenKeysAreSentButSystemKeysNever() throws Exception {
        try (WebLayer web = listening("{\"learning\":true}")) {
            // In learning mode an unbound key is also sent and swallowed.
            assertEquals(KeyEvent.KEYCODE_B, key(web, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 48, true).getInt("code"));
            // BACK is not sent but goes on to the activity, which closes.
            assertNull(key(web, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 158, true));
            assertNull(key(web, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 158, true));
            assertTrue(web.activity.isFinishing());

            // Setting {} replaces the earlier capture and ends learning mode, which is why B
            // passes on again below.
            web.call("Stylus", "setCapture", "{}");
            // With nothing bound and learning off, the primary stylus button key is still sent,
            // with its own key code 308.
            assertEquals(308, key(web, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STYLUS_BUTTON_PRIMARY, 0, true).getInt("code"));
            assertNull(key(web, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 48, false));
        }
    }

    /** Sends a stylus button's motion to MainActivity; returns the event sent, or null if none was. */
    private static JSONObject button(WebLayer web, int action, int toolType) throws Exception {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = toolType;
        // One pointer with button state 0, built the same for every call; only the tool type
        // changes.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {pointer},
            new MotionEvent.PointerCoords[] {new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, 0, 0);
        // The action button names the button that the press or release action refers to.
        event.setActionButton(MotionEvent.BUTTON_STYLUS_PRIMARY);
        String before = web.lastScript();
        web.activity.dispatchGenericMotionEvent(event);
        return before.equals(web.lastScript()) ? null : web.lastData();
    }

    @Test
    public void stylusButtonsAreSentFingerButtonsNot() throws Exception {
        try (WebLayer web = listening("{}")) {
            JSONObject event = button(web, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.TOOL_TYPE_STYLUS);
            assertEquals("button", event.getString("kind"));
            assertEquals(MotionEvent.BUTTON_STYLUS_PRIMARY, event.getInt("code"));
            assertEquals("BUTTON_STYLUS_PRIMARY", event.getString("name"));
            assertEquals("down", event.getString("action"));
            // An eraser counts as a stylus tool, and a release is reported as "up"; a finger's
            // press below sends nothing.
            assertEquals("up", button(web, MotionEvent.ACTION_BUTTON_RELEASE, MotionEvent.TOOL_TYPE_ERASER).getString("action"));
            assertNull(button(web, MotionEvent.ACTION_BUTTON_PRESS, MotionEvent.TOOL_TYPE_FINGER));
        }
    }
}
