/*
 * Draws a progress bar that pulses, fills and then fades out. startLoading sets the result colours
 * and starts a repeating highlight sweep. setProgress only moves the fill forward, either at once
 * or through an animator for large jumps. finishSuccess and finishFailure stop the sweep, fill the
 * whole bar with one colour and fade it until it is hidden. The finished and active flags gate
 * both setProgress and onDraw, and hiding the view resets progress.
 */
package com.allaren.alchemy.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.allaren.alchemy.utils.AndroidUtils;

public class LinearProgressBar extends ProgressBar
{

    private static final String  TAG              = LinearProgressBar.class.getName();

    private int                  fadeDuration     = 400;
    private int                  fadeRepeatCount  = 4;

    private ValueAnimator        progressAnimator;
    private ValueAnimator        pulseAnimator;
    private AlphaAnimation       hideAnimation;
    AlphaAnimation fadeAnimation;

    private Paint                highlightPaint;
    private int                  highlightX;
    private int                  cornerRadius;
    private boolean              pulsing;
    /**
     * Only startLoading sets this, and setProgress ignores every call until it does.
     */
    private boolean              active;

    /**
     * Equals progress * width / 100, e.g. 60 on a 400 px bar gives 240. The pulse highlight sweeps
     * only across this span.
     */
    private int                  filledWidth;
    private int                  width;
    private int                  height;
    /**
     * While true, onDraw paints the solid result colour and setProgress pins progress at 0 until
     * startLoading clears it.
     */
    private boolean              finished;
    private boolean success;
    private Paint                successPaint     = new Paint();
    private Paint                failurePaint     = new Paint();
    RectF                        barRect          = new RectF();
    RectF                        pulseRect        = new RectF();

    public LinearProgressBar(Context context) {
        super(context);
        initPaints();
    }
    public LinearProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void startHideAnimation(final boolean cleanUp)
    {
        // The alpha runs from full to 30% and back. With the defaults of 400 ms and 4 repeats that
        // is five legs, 2000 ms in all, ending at 30% before the view is hidden.
        hideAnimation = new AlphaAnimation(1, 0.3f);
        hideAnimation.setDuration(fadeDuration);
        hideAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
        hideAnimation.setRepeatCount(fadeRepeatCount);
        hideAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation)
            {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation)
            {
            }
        });
        startAnimation(hideAnimation);
    }


    private void animateProgress(int from, int to)
    {
        cancelAnimations();

        progressAnimator = ObjectAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();

            // Only values above the current progress are applied, so the fill never moves back.
            // super.setProgress is called because this class's setProgress would cancel this very
            // animator.
            if (value > getProgress())
            {
                LinearProgressBar.super.setProgress(value);
                filledWidth = (value * width) / 100;
            }
        });

        long duration = 2000;
        // The duration is 2000 ms per full 100, e.g. 10 to 60 takes 1000 ms.
        duration = (long) (duration * (Math.abs(to - from) / 100f));
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    private void cancelAnimations()
    {
        if (progressAnimator != null && progressAnimator.isRunning())
        {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (fadeAnimation != null)
        {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    public LinearProgressBar setFadeDuration(int duration)
    {
        this.fadeDuration = duration;
        return this;
    }

    void initPaints()
    {
        highlightPaint = new Paint();
        highlightPaint.setARGB(80, 255, 255, 255);
        highlightPaint.setStyle(Paint.Style.FILL);
        cornerRadius = AndroidUtils.dpToPx(10);
    }

    public void startLoading(int successColor, int failureColor) {
        finished = false;
        success = true;
        pulsing = false;
        active = true;

        setVisibility(View.VISIBLE);
        // The colours are resource ids, and zero or a negative value falls back to the built-in
        // translucent green or red.
        if (successColor > 0) {
            successPaint.setColor(getResources().getColor(successColor));
        } else {
            successPaint.setARGB(170, 35, 158, 90);
        }

        if (failureColor > 0) {
            failurePaint.setColor(getResources().getColor(failureColor));
        } else {
            failurePaint.setARGB(170, 158, 35, 35);
        }

        startPulse();
    }

    public LinearProgressBar setFadeRepeatCount(int repeatCount)
    {
        this.fadeRepeatCount = repeatCount;
        return this;
    }

    void startPulse()
    {
        if (pulseAnimator != null)
        {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        cancelFadeAnimation();
        cancelAnimations();

        // Only the animator's fraction is used, so highlightX goes from 0 to filledWidth each
        // second, e.g. 150 at half time for a 300 px fill. The accelerate interpolator makes the
        // sweep speed up.
        pulseAnimator = ValueAnimator.ofInt(width);
        pulseAnimator.addUpdateListener(animation -> {
            if (!pulsing || finished)
            {
                return;
            }

            highlightX = (int) (filledWidth * animation.getAnimatedFraction());

            invalidate();
        });

        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new AccelerateInterpolator());
        pulseAnimator.start();

        pulsing = true;
    }

    public void reset() {
        // The override only moves progress forward, so this call just cancels the fill and fade
        // animations. The super call below is what sets progress to 0.
        setProgress(0);
        LinearProgressBar.super.setProgress(0);
        filledWidth = 0;

        if (pulseAnimator != null)
        {
            // Only when a pulse was running does reset mark the bar finished, which blocks
            // setProgress until the next startLoading.
            if (pulseAnimator.isStarted() || pulseAnimator.isRunning()) {
                pulseAnimator.removeAllUpdateListeners();
                pulseAnimator.cancel();
                pulseAnimator = null;

                highlightX = 0;
                pulsing = false;
                finished = true;
            }
        }
    }

    public void cancelFadeAnimation() {
        if (hideAnimation != null)
        {
            // The listener is detached first so that ending the animation here does not set the
            // view GONE.
            hideAnimation.setAnimationListener(null);
        }
        clearAnimation();

        if (hideAnimation != null)
        {
            hideAnimation.cancel();
        }
    }

    public void finishSuccess()
    {
        // reset stops the pulse, and then finished and success make onDraw fill the whole bar with
        // successPaint while it fades.
        reset();
        finished = true;
        success = true;
        postInvalidate();

        startHideAnimation(true);
    }

    public void finishFailure() {
        // Same sequence as finishSuccess, except that onDraw uses failurePaint.
        reset();
        finished = true;
        success = false;
        postInvalidate();

        startHideAnimation(false);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // The pulse repeats forever, so it is stopped here once the view leaves the window.
        if (pulseAnimator != null)
        {
            if (pulseAnimator.isStarted() || pulseAnimator.isRunning()) {
                pulseAnimator.removeAllUpdateListeners();
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
        }

        cancelAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (finished)
        {
            barRect.set(0, 0, width, height);

            if (success) {
                canvas.drawRoundRect(barRect, 2, 2, successPaint);
            } else {
                canvas.drawRoundRect(barRect, 2, 2, failurePaint);
            }
        }
        else if (pulseAnimator != null && pulsing)
        {
            // The oval is 20 px wide, ends at highlightX and is inset 1 px top and bottom. Near
            // the left edge it starts at a negative x, e.g. -10 to 10 when highlightX is 10.
            pulseRect.set(highlightX - 20, 1, highlightX, height - 1);
            canvas.drawOval(pulseRect, highlightPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // These are zero before the first layout, so any fill width computed before then is zero.
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // Any hide, including the one that ends the fade, resets progress and drops the fade.
        if (visibility != View.VISIBLE)
        {
            reset();
            cancelFadeAnimation();

            if (progressAnimator != null && progressAnimator.isRunning())
            {
                progressAnimator.end();
            }
        }
    }

    @MainThread
    @Override
    public void setProgress(int progress) {
        if (finished || !active) {
            super.setProgress(0);
            return;
        }

        int currentProgress = getProgress();
        progress = Math.min(100, progress);
        // A running fill animation stops where it is, so the next step starts from the progress it
        // reached.
        cancelAnimations();

        // Jumps of more than 20 are animated, e.g. 10 to 50. Smaller rises such as 10 to 25 apply
        // at once, and an equal or lower value changes nothing.
        if (progress - currentProgress > 20) {
            animateProgress(currentProgress, progress);
        }
        else if (progress > currentProgress) {
            LinearProgressBar.super.setProgress(progress);
            filledWidth = (width * progress) / 100;
        }
    }
}
