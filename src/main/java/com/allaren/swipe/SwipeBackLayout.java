package com.allaren.swipe;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Holds an activity's content so it can be slid to the right and the activity closed. While the
 * previous page may scroll (setPreLayoutScrollable), the page beneath follows the slide from a
 * third of the width to the left.
 */
public class SwipeBackLayout extends FrameLayout {

    /** The layout attached last: the page beneath the next one attached. */
    private static WeakReference<SwipeBackLayout> lastAttached = new WeakReference<>(null);

    private Activity activity;
    private View contentView;
    private WeakReference<SwipeBackLayout> previous = new WeakReference<>(null);
    private boolean preLayoutScrollable = true;
    private ValueAnimator animator;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setPreLayoutScrollable(boolean preLayoutScrollable) {
        this.preLayoutScrollable = preLayoutScrollable;
    }

    /**
     * Moves the activity's content into this layout, which takes its place in the decor view.
     */
    void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        contentView = decor.getChildAt(0);
        decor.removeView(contentView);
        addView(contentView);
        decor.addView(this);
        previous = lastAttached;
        lastAttached = new WeakReference<>(this);
    }

    /**
     * Slides the content right by offset pixels (0 puts it back).
     */
    void setContentOffset(int offset) {
        if (contentView == null) {
            return;
        }
        contentView.setTranslationX(offset);
        SwipeBackLayout below = previous.get();
        if (preLayoutScrollable && below != null && below.contentView != null) {
            below.contentView.setTranslationX((offset - getWidth()) / 3f);
        }
    }

    /**
     * Finishes the slide from offset: off the screen, closing the activity, or back into place.
     */
    void settle(int offset, final boolean close) {
        final int target = close ? getWidth() : 0;
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            setContentOffset(value);
            if (close && value == target) {
                SwipeBackLayout below = previous.get();
                if (below != null && below.contentView != null) {
                    below.contentView.setTranslationX(0);
                }
                lastAttached = previous;
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });
        animator.start();
    }
}
