package com.beltero.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ee.forgr.capacitor.social.login.SocialLoginPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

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
}
