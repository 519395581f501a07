/*
 * Checks that launching MainActivity sets up the bridge with the app's own plugins and the sign-in
 * plugin. It also checks that MainActivity forwards activity results to that plugin only for
 * request codes in the Google range.
 */
package com.beltero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import ee.forgr.capacitor.social.login.GoogleProvider;
import ee.forgr.capacitor.social.login.SocialLoginPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchBringsUpTheBridgeWithTheAppsPlugins() {
        try (WebLayer web = new WebLayer()) {
            assertNotNull(web.activity.getBridge().getWebView());
            assertTrue(web.activity.getBridge().getPlugin("Stylus").getInstance() instanceof StylusPlugin);
            assertTrue(web.activity.getBridge().getPlugin("AppWindow").getInstance() instanceof AppWindowPlugin);
            // Listed in assets/capacitor.plugins.json, as npm plugins are.
            assertTrue(web.activity.getBridge().getPlugin("SocialLogin").getInstance() instanceof SocialLoginPlugin);
        }
    }

    @Test
    public void onlyGoogleRequestCodesReachTheSignInPlugin() {
        try (WebLayer web = new WebLayer()) {
            // The stub records each request code it is handed, which is how this test sees whether
            // MainActivity forwarded a result.
            SocialLoginPlugin plugin = (SocialLoginPlugin) web.activity.getBridge().getPlugin("SocialLogin").getInstance();
            // MIN - 1 lies below the range, so nothing is forwarded and the recorded code stays
            // null.
            web.activity.onActivityResult(GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MIN - 1, Activity.RESULT_OK, new Intent());
            assertNull(plugin.getLastRequestCode());
            web.activity.onActivityResult(GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MIN, Activity.RESULT_OK, new Intent());
            assertEquals(GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MIN, (int) plugin.getLastRequestCode());
            // The range excludes MAX, so this result is not forwarded and the recorded code stays
            // MIN from the previous call.
            web.activity.onActivityResult(GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MAX, Activity.RESULT_OK, new Intent());
            assertEquals(GoogleProvider.REQUEST_AUTHORIZE_GOOGLE_MIN, (int) plugin.getLastRequestCode());
        }
    }
}
