package com.beltero.app;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * Captures stylus key codes for binding. The web layer sets the codes that are bound and can
 * enable learning mode; MainActivity routes every KeyEvent and generic MotionEvent here, and
 * stylus-related ones are emitted as "stylusEvent".
 */
@CapacitorPlugin(name = "Stylus")
public class StylusPlugin extends Plugin {

    private static final int KEYCODE_STYLUS_FIRST = KeyEvent.KEYCODE_STYLUS_BUTTON_PRIMARY;
    private static final int KEYCODE_STYLUS_LAST = KeyEvent.KEYCODE_STYLUS_BUTTON_TAIL;

    /**
     * setCapture and handleKey can run on different threads, so every access to captured locks on
     * the set. learning is volatile for the same reason.
     */
    private final Set<Integer> captured = new HashSet<>();
    private volatile boolean learning = false;

    /** JS sends { codes: [...], learning: bool }. While learning, every raw key event is reported. */
    @PluginMethod
    public void setCapture(PluginCall call) {
        JSArray codes = call.getArray("codes");
        synchronized (captured) {
            // Each call replaces the whole set. If codes is missing, the set is left empty.
            captured.clear();
            if (codes != null) {
                for (int i = 0; i < codes.length(); i++) {
                    // Entries that are not integers are skipped without failing the call.
                    try { captured.add(codes.getInt(i)); } catch (Exception ignored) {}
                }
            }
        }
        // A missing learning value reads as false.
        learning = Boolean.TRUE.equals(call.getBoolean("learning", false));
        call.resolve();
    }

    /** True if the event comes from a stylus-capable device (SOURCE_STYLUS). */
    private static boolean isStylusDevice(InputDevice d) {
        if (d == null) return false;
        // SOURCE_STYLUS includes the pointer-class bit that a plain touchscreen also has, so the
        // full mask must match. A test for any shared bit would accept touchscreens too.
        boolean stylusSource = (d.getSources() & InputDevice.SOURCE_STYLUS) == InputDevice.SOURCE_STYLUS;
        if (stylusSource) return true;
        // Fallback: name heuristics.
        String n = d.getName() == null ? "" : d.getName().toLowerCase();
        // A device with no name becomes an empty string and matches nothing.
        return n.contains("pen") || n.contains("stylus") || n.contains("pencil");
    }

    /** Called from MainActivity.dispatchKeyEvent. Returns true if the event should be swallowed. */
    boolean handleKey(KeyEvent event) {
        int kc = event.getKeyCode();
        // Never swallow hardware nav/system keys.
        if (kc == KeyEvent.KEYCODE_BACK || kc == KeyEvent.KEYCODE_HOME || kc == KeyEvent.KEYCODE_APP_SWITCH) {
            return false;
        }
        int action = event.getAction();
        // Any other action, such as ACTION_MULTIPLE, passes through untouched.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) return false;

        // Some pen buttons arrive as an UNKNOWN keycode (0) with a scan code; capture on scan too.
        int code = (kc != KeyEvent.KEYCODE_UNKNOWN) ? kc : (1000 + event.getScanCode());

        InputDevice dev = event.getDevice();
        String devName = dev != null && dev.getName() != null ? dev.getName() : "";
        // Inclusive range 308 to 311, four keycodes.
        boolean isStylusKey = kc >= KEYCODE_STYLUS_FIRST && kc <= KEYCODE_STYLUS_LAST;
        boolean knownPen = isStylusDevice(dev);
        boolean bound;
        // The lookup uses code, not kc. A button known only by scan code is bound as 1000 plus the
        // scan code, e.g. scan 331 gives 1331.
        synchronized (captured) { bound = captured.contains(code); }

        // Always log so the exact keycode/device can be read from `adb logcat BelteroStylus:D`.
        Log.d("BelteroStylus", "key " + KeyEvent.keyCodeToString(kc)
            + " code=" + code + " scan=" + event.getScanCode()
            + " action=" + action + " device=" + devName
            + " pen=" + knownPen + " captured=" + bound);

        // Only keys that are bound, arrive while learning, or come from a known stylus
        // (pen keycode range or pen device) are reported and swallowed.
        boolean consume = bound || learning || isStylusKey || knownPen;
        // Keys that are not consumed return before any event is sent, so the web layer hears only
        // about the keys that get swallowed.
        if (!consume) return false;

        JSObject out = new JSObject();
        out.put("kind", "key");
        out.put("code", code);
        // The SCAN_ prefix pairs with the 1000 offset in code for unknown keycodes.
        out.put("name", kc != KeyEvent.KEYCODE_UNKNOWN ? KeyEvent.keyCodeToString(kc) : ("SCAN_" + event.getScanCode()));
        out.put("device", devName);
        out.put("action", action == KeyEvent.ACTION_DOWN ? "down" : "up");
        out.put("repeat", event.getRepeatCount());
        notifyListeners("stylusEvent", out);

        return consume;
    }

    /**
     * Some pens report button presses as MotionEvents (BUTTON_PRESS / BUTTON_RELEASE), where
     * getActionButton() reveals which stylus button fired. Emit a "button" event for it.
     * Never swallow motion here.
     */
    void handleMotion(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_BUTTON_PRESS && action != MotionEvent.ACTION_BUTTON_RELEASE) {
            return;
        }
        // Only the first pointer's tool type is checked.
        int tool = ev.getToolType(0);
        // Only surface pen/eraser motion.
        if (tool != MotionEvent.TOOL_TYPE_STYLUS && tool != MotionEvent.TOOL_TYPE_ERASER) return;
        int btn = ev.getActionButton();
        String name;
        if (btn == MotionEvent.BUTTON_STYLUS_PRIMARY) name = "BUTTON_STYLUS_PRIMARY";
        else if (btn == MotionEvent.BUTTON_STYLUS_SECONDARY) name = "BUTTON_STYLUS_SECONDARY";
        else name = "BUTTON_" + btn;

        JSObject out = new JSObject();
        out.put("kind", "button");
        out.put("code", btn);
        out.put("name", name);
        out.put("device", ev.getDevice() != null && ev.getDevice().getName() != null ? ev.getDevice().getName() : "");
        // The filter above leaves only press or release, so anything that is not a release is a
        // press.
        out.put("action", action == MotionEvent.ACTION_BUTTON_RELEASE ? "up" : "down");
        // Fixed at 0 so button events have the same fields as key events.
        out.put("repeat", 0);
        notifyListeners("stylusEvent", out);
    }
}
