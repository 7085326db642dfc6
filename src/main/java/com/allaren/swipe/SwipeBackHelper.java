package com.allaren.swipe;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Closes an activity with a swipe from its left edge. The activity passes its touch events to
 * onTouchEvent (before dispatching them) and calls onPostCreate once its content is set.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private final SwipeBackLayout swipeBackLayout;
    private final int edgeSize;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
        this.swipeBackLayout = new SwipeBackLayout(activity);
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        edgeSize = (int) (20 * density);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void onPostCreate(Bundle savedInstanceState) {
        swipeBackLayout.attachToActivity(activity);
    }

    /**
     * Follows a touch: one starting at the left edge and moving mostly right slides the page, and
     * on release a slide past a third of the width (or a fling right) closes the activity.
     *
     * @return whether the touch is sliding the page
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                tracking = downX <= edgeSize;
                dragging = false;
                if (tracking) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getRawX() - downX;
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getRawY() - downY)) {
                    dragging = true;
                }
                if (dragging) {
                    swipeBackLayout.setContentOffset((int) Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    int offset = (int) Math.max(0, ev.getRawX() - downX);
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (offset > swipeBackLayout.getWidth() / 3 || velocityTracker.getXVelocity() > minFlingVelocity);
                    swipeBackLayout.settle(offset, close);
                }
                boolean wasDragging = dragging;
                tracking = false;
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return wasDragging;
            default:
                break;
        }
        return dragging;
    }
}
