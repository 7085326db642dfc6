/*
 * Runs a self-rescheduling task on the view's message queue. schedule() is the single gate: it
 * drops any pending task and posts a new one only while the view is attached and untouched.
 * Attaching, detaching, touching and changing the interval therefore each just update state and
 * call it.
 */
package com.allaren.alchemy.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every interval while it is attached and not touched,
 * when its adapter has more than one page.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 5000L;

    private long interval = DEFAULT_INTERVAL;
    private boolean attached;
    private boolean touching;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps past the last page: with 3 pages, page 2 goes to page 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reschedules even with one page or none, so auto scrolling starts once the adapter
            // gains pages.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one task pending.
        removeCallbacks(scrollTask);
        if (attached && !touching) {
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before the parent's detach, so schedule removes the pending task and
        // posts nothing.
        attached = false;
        schedule();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            schedule();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing the touch restarts a full interval.
            touching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }
}
