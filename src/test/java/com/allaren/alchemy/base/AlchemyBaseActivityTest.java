/*
 * Builds a minimal screen that declares it needs login and creates it with the session cleared or
 * filled, checking whether creation sends it to LoginActivity and finishes it.
 */
package com.allaren.alchemy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.base.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A screen that requires login sends a logged-out user to LoginActivity and closes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlchemyBaseActivityTest {

    /**
     * It uses an existing layout only so the base class has something to inflate; requiresLogin
     * returning true is what the tests exercise.
     */
    public static class GatedActivity extends SimpleBaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_feedback;
        }

        @Override
        protected boolean requiresLogin() {
            return true;
        }
    }

    @Before
    public void setUp() {
        // The test runs under a plain Application, so these static contexts are assigned here
        // before any screen is built.
        App.appContext = RuntimeEnvironment.getApplication();
        AppInitializer.context = RuntimeEnvironment.getApplication();
        // Each test starts logged out; the second test sets its own user and token.
        UserSession.clearSession();
    }

    @Test
    public void loggedOutOpensLoginAndFinishes() {
        // Only create() runs, so the redirect and the finish already happen during creation.
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).create().get();

        assertTrue(activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStays() {
        User user = new User();
        user.setUid("7");
        UserSession.setUser(user);
        // The session is given both a user and a token before the screen is created.
        UserSession.setToken("token-7");

        ActivityController<GatedActivity> controller = Robolectric.buildActivity(GatedActivity.class).create();

        assertFalse(controller.get().isFinishing());
        // No screen was started, so the gate did not fire.
        assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());
    }
}
