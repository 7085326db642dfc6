package com.allaren.widget.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame whose content can be pulled up or down with one finger. On release a far or fast pull
 * flings the content off by the frame's height, otherwise it springs back. The listener hears the
 * offset of every step, the fling and spring included.
 */
public class PullToFlingLayout extends FrameLayout {

    public interface OnPullListener {
        void onPull(int dx, int dy);
    }

    private OnPullListener onPullListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private boolean dragging;
    private float downX;
    private float downY;
    private int offsetX;
    private int offsetY;

    public PullToFlingLayout(Context context) {
        this(context, null);
    }

    public PullToFlingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToFlingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setOnPullListener(OnPullListener listener) {
        this.onPullListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsPull(ev)) {
                    moveTo((int) (ev.getX() - downX), (int) (ev.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    release(velocityTracker.getYVelocity());
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                startsPull(ev);
                return true;
        }
    }

    /**
     * Tracks a touch and tells whether it has become a pull: one finger, past the touch slop,
     * mostly vertical, and no child that could scroll that way itself.
     */
    private boolean startsPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (animator != null) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || ev.getPointerCount() > 1) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2 && !childCanScroll(dy)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The pull starts from here and from the current offset, so the content does not jump.
                    downX = ev.getX() - offsetX;
                    downY = ev.getY() - offsetY;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private boolean childCanScroll(float dy) {
        int direction = dy > 0 ? -1 : 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private void moveTo(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(dx);
            child.setTranslationY(dy);
        }
        if (onPullListener != null) {
            onPullListener.onPull(dx, dy);
        }
    }

    /**
     * A pull past a quarter of the height, or a fling in its direction, leaves by the full height.
     */
    private void release(float velocityY) {
        boolean fling = Math.abs(offsetY) > getHeight() / 4
                || (Math.abs(velocityY) > minFlingVelocity && Math.signum(velocityY) == Math.signum(offsetY));
        final int targetY = fling ? (offsetY >= 0 ? getHeight() : -getHeight()) : 0;
        final int startX = offsetX;
        final int startY = offsetY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(fling ? 200 : 250);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            moveTo((int) (startX * (1 - fraction)), startY + (int) ((targetY - startY) * fraction));
        });
        animator.start();
    }
}
