/*
 * Lays a PullToFlingLayout out at 400 by 800 px around one child and drags it downward through
 * dispatchTouchEvent. After a second of main-looper time, it returns the last dy the pull listener
 * reported. The down at y 100 and the move to 150 only start the pull, so the drag after them
 * covers exactly the distance asked for.
 */
package com.allaren.widget.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The image preview leaves when the pull reports the full height, and stays when it springs back to 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToFlingLayoutTest {

    /**
     * Starts at -1 and is not reset between pulls, so a pull whose listener never fires returns
     * the previous pull's value.
     */
    private int lastDy = -1;

    private int pull(int distance) {
        PullToFlingLayout layout = new PullToFlingLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(layout.getContext()));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
        layout.setOnPullListener((dx, dy) -> lastDy = dy);

        long t = SystemClock.uptimeMillis();
        touch(layout, t, MotionEvent.ACTION_DOWN, 100);
        touch(layout, t + 100, MotionEvent.ACTION_MOVE, 150); // past the slop: the pull starts here
        touch(layout, t + 1000, MotionEvent.ACTION_MOVE, 150 + distance);
        touch(layout, t + 1100, MotionEvent.ACTION_UP, 150 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return lastDy;
    }

    private static void touch(View view, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, 200, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aFarPullFlingsOffByTheHeightAShortOneSpringsBack() {
        // 800 is the height given to layout(). A 300 px pull is expected to report all of it, and
        // a 100 px pull to settle at 0.
        assertEquals(800, pull(300));
        assertEquals(0, pull(100));
    }
}
