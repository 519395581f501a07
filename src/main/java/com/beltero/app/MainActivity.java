/*
 * Hosts the Capacitor bridge and registers the Stylus and AppWindow plugins before it initializes,
 * then starts TaskWatcherService each time the activity starts. Every key and generic motion event
 * is offered to the Stylus plugin before default dispatch. Google sign-in activity results are
 * forwarded to the SocialLogin plugin. Plugins are looked up through the bridge on each use, and
 * the lookup gives up quietly when the bridge or plugin is not available.
 */
package com.beltero.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginHandle;

import ee.forgr.capacitor.social.login.GoogleProvider;
import ee.forgr.capacitor.social.login.ModifiedMainActivityForSocialLoginPlugin;
import ee.forgr.capacitor.social.login.SocialLoginPlugin;

public class MainActivity extends BridgeActivity implements ModifiedMainActivityForSocialLoginPlugin {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the local plugins before the bridge initializes (super.onCreate).
        registerPlugin(StylusPlugin.class);
        registerPlugin(AppWindowPlugin.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // This runs on every onStart, so the service can receive repeated start requests. The
            // activity still starts even if startService throws.
            startService(new Intent(this, TaskWatcherService.class));
        } catch (Exception e) {
            // The service start may be refused; ignore.
        }
    }

    /**
     * Finds the plugin by its registered name "Stylus". Returns null before the bridge exists or
     * when the instance is not a StylusPlugin, so callers fall back to default dispatch.
     */
    private StylusPlugin stylus() {
        Bridge bridge = getBridge();
        if (bridge == null) return null;
        PluginHandle h = bridge.getPlugin("Stylus");
        return h != null && h.getInstance() instanceof StylusPlugin ? (StylusPlugin) h.getInstance() : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        StylusPlugin s = stylus();
        // When handleKey returns true the event is consumed here and does not reach the default
        // dispatch.
        if (s != null && s.handleKey(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        StylusPlugin s = stylus();
        // Motion events are only observed and always continue to the default dispatch.
        if (s != null) s.handleMotion(ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * Satisfies the ModifiedMainActivityForSocialLoginPlugin contract; the Google sign-in
     * activity result is forwarded to the SocialLogin plugin in onActivityResult.
     */
    @Override
    public void IHaveModifiedTheMainActivityForTheUseWithSocialLoginPlugin() {
        // DO NOT REMOVE -- tells the plugin that we have updated the MainActivity
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The range includes MIN and excludes MAX. Any other request code gets only the handling
        // in super.
        if (requestCode >= GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MIN && requestCode < GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MAX) {
            if (getBridge() == null) {
                return;
            }
            PluginHandle pluginHandle = getBridge().getPlugin("SocialLogin");
            if (pluginHandle == null) {
                return;
            }
            Plugin plugin = pluginHandle.getInstance();
            if (!(plugin instanceof SocialLoginPlugin)) {
                return;
            }
            ((SocialLoginPlugin) plugin).handleGoogleLoginIntent(requestCode, data);
        }
    }
}
