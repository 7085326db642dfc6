/*
 * Touch listener that shrinks a target view while it is pressed and animates it back afterwards. A
 * down event scales the target to pressedScale (0.98 by default) over duration ms (250 by
 * default). Up, cancel, outside and scroll events scale it back to 1, as does a move of more than
 * 20 px down or right from the down point. It never consumes the event.
 */
package com.allaren.alchemy.utils.touchscale;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.allaren.alchemy.utils.UiUtils;

public class TouchScaleListener implements View.OnTouchListener
{
    private float pressedScale = 0.98f;
    private long duration = 250;
    private View target;
    private float downY;
    private float downX;
    private boolean pressed;

    public TouchScaleListener(View target)
    {
        this.target = target;
    }

    /**
     * The annotation marks the intended range 0.1 to 1.0; the value is stored as given.
     */
    public TouchScaleListener setPressedScale(@FloatRange(from = 0.1D, to = 1.0D) float pressedScale)
    {
        this.pressedScale = pressedScale;
        return this;
    }

    public TouchScaleListener setDuration(long duration)
    {
        this.duration = duration;
        return this;
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downY = event.getRawY();
                downX = event.getRawX();

                // Cancelling first stops a running release animation, so the press animation
                // starts from the current scale.
                target.animate().cancel();
                ViewPropertyAnimator animator = target.animate()
                        .scaleX(pressedScale)
                        .scaleY(pressedScale)
                        .setInterpolator(UiUtils.linearOutSlowInInterpolator)
                        .setDuration(duration);

                // withLayer needs API 16 (JELLY_BEAN); older versions animate without a hardware
                // layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    animator.withLayer();
                }

                animator.start();

                pressed = true;
            }
            break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_SCROLL:
            {
                resetScale();
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                if (!pressed)
                {
                    break;
                }

                // A drag of more than 20 px downward or rightward from the down point ends the
                // press; clearing pressed stops later moves from resetting again.
                if (event.getRawY() - downY > 20.f || event.getRawX() - downX > 20.f)
                {
                    resetScale();
                    pressed = false;
                }
            }
            break;
        }

        // Returning false leaves the event to the view's own handling, so clicks still fire.
        return false;
    }

    @SuppressLint("ObsoleteSdkInt")
    private void resetScale()
    {
        target.animate().cancel();
        // Skips the animation when scaleX is already 1; the cancel above still stops any running
        // one.
        if (target.getScaleX() != 1.f)
        {
            ViewPropertyAnimator animator = target.animate()
                    .scaleX(1.f)
                    .scaleY(1.f)
                    .setInterpolator(UiUtils.linearOutSlowInInterpolator)
                    .setDuration(duration);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                animator.withLayer();
            }

            animator.start();
        }
    }


}
