/*
 * Drives MainActivity under Robolectric to check which bottom tab is selected and which tab
 * fragment is shown in three cases: after the splash screen, from an index extra on launch and on
 * a later intent, and after recreation. MainActivity.currentFragmentIndex is static, so each test
 * reads it right after its own setup. Fragments are found by their "main_tab_" plus index tag or
 * by the content container id.
 */
package com.allaren.alchemy.business.main;

import android.support.v4.app.Fragment;
import com.allaren.alchemy.business.notify.CommonNotifyActivity;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.market.MarketFragment;
import com.allaren.alchemy.business.news.HomeFragment;
import com.allaren.alchemy.server.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before this class's tests, ahead of any activity being built.
        ApiServer.shared();
    }

    @Test
    public void launcherGoesOnToMainOnTheNewsTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by the splash duration so the splash's delayed move to
        // MainActivity runs; without it no next activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DURATION));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds MainActivity from the very intent the splash started, so it sees whatever extras
        // the splash put in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, MainActivity.currentFragmentIndex);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_content) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.tab_news).isSelected());
    }

    @Test
    public void initFragmentIndexPicksTheTabAlsoOnANewIntent() {
        // Index 2 selects the market tab, whose fragment is tagged "main_tab_2".
        Intent intent = new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(2, MainActivity.currentFragmentIndex);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("main_tab_2") instanceof MarketFragment);
        assertTrue(controller.get().findViewById(R.id.tab_market).isSelected());

        // newIntent reaches the running instance instead of building a new one, so this checks
        // that the index extra is honoured on a new intent too.
        controller.newIntent(new Intent().putExtra(MainActivity.KEY_INIT_FRAGMENT_INDEX, 0));
        assertEquals(0, MainActivity.currentFragmentIndex);
        assertTrue(controller.get().findViewById(R.id.tab_news).isSelected());
    }

    @Test
    public void aRecreatedMainKeepsItsTabAloneAndDoesNotDispatchItsIntentAgain() {
        // The from and type extras make MainActivity forward to CommonNotifyActivity, as the next
        // assertion checks.
        Intent fromNotify = new Intent().putExtra("KEY_ACTIVITY_FROM", "FROM_NOTIFY").putExtra("android.intent.extra.Type", 97);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromNotify).setup();
        assertEquals(CommonNotifyActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.get().findViewById(R.id.tab_discussion).performClick();

        // recreate() rebuilds the activity from saved state; the new instance must start nothing,
        // so the notify intent is acted on only once.
        MainActivity rotated = controller.recreate().get();
        assertNull(shadowOf(rotated).getNextStartedActivity());
        // Of the five tab tags, only index 3, the discussion tab clicked above, may be present and
        // visible; every other tab must be absent or hidden.
        for (int i = 0; i < 5; i++) {
            Fragment tab = rotated.getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
            assertEquals(i == 3, tab != null && !tab.isHidden());
        }
        assertTrue(rotated.findViewById(R.id.tab_discussion).isSelected());
    }
}
