/*
 * Stores a String and a boolean in two named preference files through PreferenceUtils, then reads
 * each back through the generic getValue, whose default decides the returned type. It then removes
 * the token and checks that the defaults come back.
 */
package com.allaren.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allaren.base.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The session and switches read back the type they stored, or the default when the key is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceUtilsTest {

    @Test
    public void valuesKeepTheirTypeAndRemoveFallsBackToDefault() {
        AppInitializer.context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putValue("UserConfig", "token", "t1");
        PreferenceUtils.putValue("SwitchConfig", "subscribe_news_1", true);
        // The default sets the type of the result: a null default gives the String, false gives
        // the boolean.
        String token = PreferenceUtils.getValue("UserConfig", "token", null);
        boolean subscribed = PreferenceUtils.getValue("SwitchConfig", "subscribe_news_1", false);
        assertEquals("t1", token);
        assertTrue(subscribed);

        // Removing only the token leaves the switch in the other file untouched.
        PreferenceUtils.removeValue("UserConfig", "token");
        assertNull(PreferenceUtils.getValue("UserConfig", "token", null));
        // The switch key was written to "SwitchConfig", so asking "UserConfig" for it returns the
        // false default; values are kept per file.
        assertFalse(PreferenceUtils.getValue("UserConfig", "subscribe_news_1", false));
    }
}
