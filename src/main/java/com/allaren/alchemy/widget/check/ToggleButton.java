/*
 * Draws and animates a two-state switch. toggleOn holds the logical state and changes at once,
 * while fraction holds the drawn position: it either jumps to its target or a ValueAnimator
 * carries it there over 200ms. Each animation frame invalidates the view, so onDraw blends the
 * track colour and slides the spot. The colours come from styled attributes, with defaults.
 */
package com.allaren.alchemy.widget.check;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.allaren.alchemy.R;

/**
 * A switch drawn as a rounded track with a round spot: on, the track takes the on colour and the
 * spot sits right. A tap toggles it; every change, from a tap or from code, goes to the
 * OnToggleChanged listener.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {

        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int onColor;
    private int offColor;
    private int spotColor;

    private boolean toggleOn;
    /**
     * 0 drawn off, 1 drawn on; runs between them while animating.
     */
    private float fraction;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        onColor = a.getColor(R.styleable.ToggleButton_tb_onColor, 0xFFDD004C);
        offColor = a.getColor(R.styleable.ToggleButton_tb_offColor, 0xFFDADADA);
        spotColor = a.getColor(R.styleable.ToggleButton_tb_spotColor, Color.WHITE);
        a.recycle();
        setClickable(true);
        // A click always toggles, and always with animation.
        setOnClickListener(v -> toggle(true));
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void toggle(boolean animate) {
        setToggle(!toggleOn, animate);
    }

    public void setToggleOn(boolean animate) {
        setToggle(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false, animate);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    private void setToggle(boolean on, boolean animate) {
        // changed is read before the assignment, so the listener hears only a real flip; setting
        // the current state again redraws but stays silent.
        boolean changed = toggleOn != on;
        toggleOn = on;
        if (animator != null) {
            // Cancelling the running animator lets a new change start from wherever the spot is
            // now, so a quick second tap reverses it mid-way instead of jumping.
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        // A detached view gets no animation frames, so it sets the fraction directly and redraws.
        if (animate && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
        // The listener runs at once, while the animation may still be under way.
        if (changed && listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50dp by 30dp; resolveSize keeps that within the parent's measure spec.
        setMeasuredDimension(resolveSize(Math.round(50 * density), widthMeasureSpec),
                resolveSize(Math.round(30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = h / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);

        paint.setColor(blend(offColor, onColor, fraction));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The spot is inset by 6% of the height, at least 1px; at h 60 that is 3.6px, giving a
        // spot radius of 26.4.
        float inset = Math.max(1f, h * 0.06f);
        // The spot's centre runs from one radius inside the left edge to one radius inside the
        // right: with w 100 and h 60 the radius is 30, so cx moves from left+30 to left+70 and
        // sits at left+50 when fraction is 0.5.
        float cx = rect.left + radius + (w - 2 * radius) * fraction;
        paint.setColor(spotColor);
        canvas.drawCircle(cx, rect.centerY(), radius - inset, paint);
    }

    private static int blend(int from, int to, float f) {
        // Interpolates each ARGB channel linearly: a red of 0 moving to 200 at f 0.25 gives 50.
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
