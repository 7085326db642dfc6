/*
 * Calls StatusBarUtils on a Robolectric activity and reads the decor view's system UI flags and
 * its tag under Resources.Id.light_status_bar. The activity overload sets the light flag and
 * records TRUE in the tag. The window overload with a false last argument clears the flag but
 * leaves the recorded TRUE in place.
 */
package com.allaren.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.allaren.base.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A screen's own light status bar is remembered on its decor view; an overlay's temporary change is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusBarUtilsTest {

    @Test
    public void screenModeIsRememberedAndOverlayChangesAreNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        View decor = activity.getWindow().getDecorView();

        StatusBarUtils.setStatusBarLightMode(activity, true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals(Boolean.TRUE, decor.getTag(Resources.Id.light_status_bar));

        // With the last argument false, only the flag changes; the tag keeps the screen's TRUE, so
        // it can be restored after an overlay.
        StatusBarUtils.setStatusBarLightMode(activity.getWindow(), false, false);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(Boolean.TRUE, decor.getTag(Resources.Id.light_status_bar));
    }
}
