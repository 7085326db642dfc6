/*
 * Each check builds a new list with a vertical LinearLayoutManager and the given enhanced flag. It
 * sends a down at (100, 100) and, 50 ms later, a move shifted by dx and dy, and returns whether
 * onInterceptTouchEvent claims that move.
 */
package com.allaren.widget.layout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An enhanced vertical list leaves sideways drags to the pager around it and takes vertical ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnhancedRecyclerViewTest {

    private static boolean intercepts(boolean enhanced, float dx, float dy) {
        EnhancedRecyclerView list = new EnhancedRecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setEnhanced(enhanced);
        long t = SystemClock.uptimeMillis();
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        return list.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void sidewaysDragsGoToTheParentOnlyWhileEnhanced() {
        // A plain list claims a drag of 100 px sideways and 30 px down, but leaves it to the
        // parent when enhanced. An enhanced list still claims a drag of 10 px sideways and 100 px
        // down.
        assertTrue(intercepts(false, 100, 30));
        assertFalse(intercepts(true, 100, 30));
        assertTrue(intercepts(true, 10, 100));
    }
}
