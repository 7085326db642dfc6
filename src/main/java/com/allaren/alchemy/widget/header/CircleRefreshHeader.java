/*
 * A pull-to-refresh header for the SmartRefreshLayout library that draws a single filled circle at
 * its centre. onMoving stores the drag fraction, and dispatchDraw uses it for both the circle's
 * opacity and its size. While refreshing, onStartAnimator runs an endless pulse animator that
 * varies radius around baseRadius; onFinish and onDetachedFromWindow stop it. onStateChanged keeps
 * the latest refresh state so onMoving can pin the circle at full size while the refresh is
 * finishing.
 */
package com.allaren.alchemy.widget.header;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class CircleRefreshHeader extends InternalAbstract implements RefreshHeader
{

    /**
     * Can exceed 1 when the user overscrolls; it is clamped at draw time.
     */
    private float dragPercent;

    protected int color;
    protected Paint paint;

    protected float radius;
    protected float baseRadius;

    private RefreshState refreshState;
    private ValueAnimator pulseAnimator;
    protected Animator animator;

    public CircleRefreshHeader(Context context)
    {
        this(context, null);
    }

    public CircleRefreshHeader(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mSpinnerStyle = SpinnerStyle.Scale;
        com.scwang.smartrefresh.layout.util.DensityUtil density = new com.scwang.smartrefresh.layout.util.DensityUtil();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(density.dip2px(3f));
        setMinimumHeight(density.dip2px(100f));
        // Both start at 10 dp; the pulse always multiplies baseRadius, so radius never drifts
        // across repeated pulses.
        baseRadius = radius = density.dip2px(10f);
        color = 0xFF4245E7;
    }

    private void startPulse()
    {
        // Keyframes 1, 0.9, 1, 1.1, 1 over 500 ms, repeated in reverse: a 10 dp circle shrinks to
        // 9 dp, returns, grows to 11 dp and settles back to 10 dp.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.9f, 1f, 1.1f, 1f);
        pulseAnimator.setDuration(500);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);

        pulseAnimator.setInterpolator(new DecelerateInterpolator());

        pulseAnimator.addUpdateListener(animation -> {
            radius = baseRadius * (float) animation.getAnimatedValue();
            invalidate();
        });
        pulseAnimator.start();
    }

    /**
     * Listeners are removed before end so that ending does not fire them; radius keeps the last
     * pulse value instead of being reset.
     */
    private void cancelAnimations()
    {
        if (animator != null)
        {
            animator.removeAllListeners();
            animator.end();
            animator = null;
        }

        if (pulseAnimator != null)
        {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.end();
        }

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success)
    {
        cancelAnimations();
        // The returned value is the time in milliseconds the layout waits before closing the
        // header.
        return 300;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight)
    {
        // Cancels first so repeated starts never leave two pulse animators running.
        cancelAnimations();
        startPulse();
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState)
    {

        refreshState = newState;
        switch (refreshState)
        {
            case None:
                break;
            case PullDownToRefresh:
                break;
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight)
    {
        // While refreshState.isFinishing is set, the circle stays at full size and opacity whatever percent
        // is reported.
        if (refreshState != null && refreshState.isFinishing)
        {
            dragPercent = 1.0f;
        } else
        {
            dragPercent = percent;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag()
    {
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();

        paint.setColor(color);
        paint.setAlpha((int) (255 * Math.min(1, dragPercent)));

        // Size is radius scaled by dragPercent, clamped to 0.1 to 1: at 50% drag a 10 dp circle is
        // drawn at 5 dp with alpha 127. Below 10% the size stays at 1 dp while the alpha keeps
        // falling towards 0.
        canvas.drawCircle(width / 2, height / 2, radius * Math.max(0.1f, Math.min(1, dragPercent)), paint);

        // Children are drawn after the circle, so they appear on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        cancelAnimations();
    }
}
