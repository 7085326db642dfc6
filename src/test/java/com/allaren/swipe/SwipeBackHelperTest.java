/*
 * Builds a new activity for each swipe and attaches a SwipeBackHelper to it. It sends the helper a
 * down at x 5, a move half a second later and an up at the target x, all at y 200, then returns
 * whether the activity is finishing. The qualifier makes the screen 300 dp wide at mdpi, which is
 * 300 px.
 */
package com.allaren.swipe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A swipe from the left edge past a third of the width closes the screen; a shorter one leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w300dp-h500dp-mdpi")
public class SwipeBackHelperTest {

    private boolean swipe(float toX) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        SwipeBackHelper helper = new SwipeBackHelper(activity);
        helper.onPostCreate(null);
        // Runs any work that setup queued on the main looper, so the first touch meets a finished
        // setup.
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        touch(helper, t, MotionEvent.ACTION_DOWN, 5);
        touch(helper, t + 500, MotionEvent.ACTION_MOVE, toX);
        touch(helper, t + 1000, MotionEvent.ACTION_UP, toX);
        // Gives whatever the release started one second of main-looper time before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.isFinishing();
    }

    private static void touch(SwipeBackHelper helper, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 200, 0);
        helper.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void anEdgeSwipePastAThirdClosesTheScreen() {
        // A third of 300 px is 100 px. The drag to x 150 ends past it, and the drag to x 60 stops
        // short of it.
        assertTrue(swipe(150));
        assertFalse(swipe(60));
    }
}
