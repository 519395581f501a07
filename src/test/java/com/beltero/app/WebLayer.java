/*
 * Test harness that starts MainActivity in Robolectric and calls its plugins. call posts a bridge
 * message, waits on the bridge thread, and then parses the answer from the last JavaScript
 * evaluated in the web view. Tests use it in try-with-resources so that close tears the activity
 * down.
 */
package com.beltero.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity under Robolectric as the host does, and calls its plugins as the web layer
 * does: through the bridge's MessageHandler, reading the answer from the web view.
 */
final class WebLayer implements AutoCloseable {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    private final WebView webView;
    /**
     * Incremented before each call, so callback ids start at 1 and are unique within one instance.
     */
    private int callbackId;

    WebLayer(Intent intent) {
        // Stands in for the device's WebView package, which Robolectric lacks.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        // Must be set before setup below, because setup runs the activity's creation.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // A null intent, as passed by the no-argument constructor, launches the activity with
        // Robolectric's default intent.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
    }

    WebLayer() {
        this(null);
    }

    /** Calls a plugin method and returns the data of its answer (null if it failed). */
    JSONObject call(String pluginId, String methodName, String options) throws Exception {
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage(new JSONObject()
            .put("callbackId", String.valueOf(++callbackId))
            .put("pluginId", pluginId)
            .put("methodName", methodName)
            .put("options", new JSONObject(options))
            .toString());
        // Plugin methods run on the bridge's own thread; its answer is posted to the main looper.
        CountDownLatch done = new CountDownLatch(1);
        // The task is queued behind the posted plugin call, so its countdown means the call has
        // run on the bridge thread.
        activity.getBridge().execute(done::countDown);
        // The await result is not checked; after at most 5 seconds the answer is read either way.
        done.await(5, TimeUnit.SECONDS);
        return lastData();
    }

    /** The last script the bridge sent to the web view: an answer or a listener's event. */
    String lastScript() {
        // Idling the main looper first delivers answers and events that were posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The data of the last answer or event sent to the web view (null if it failed). */
    JSONObject lastData() throws Exception {
        String script = lastScript();
        // The script wraps the answer JSON in a function call, so the text between the first '('
        // and the last ')' is the JSON. For example, f({"success":true,"data":{}}) yields that
        // object.
        JSONObject answer = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // A failed answer gives null, and so does a successful answer without data, because
        // optJSONObject is used.
        return answer.getBoolean("success") ? answer.optJSONObject("data") : null;
    }

    @Override
    public void close() {
        // Runs pause, stop and destroy in lifecycle order; the activity must not be used
        // afterwards.
        controller.pause().stop().destroy();
    }
}
