/*
 * Draws an animated round checkbox in three layers: an outer circle in the current colour, an
 * inner circle that shrinks or grows, and a tick that is drawn stroke by stroke. A click calls
 * toggle, which calls setCheckedAnimated; that starts two ValueAnimators whose updates write
 * innerScale, outerScale and currentColor and post redraws. setChecked skips the animation and
 * sets those fields straight to their final values through resetAnimationState. onLayout has to
 * run before drawing, because it derives the centre, the three tick points, both segment lengths
 * and the stroke width from the measured size.
 */
package com.allaren.alchemy.widget.check;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.AndroidUtils;

public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {

        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param checkBox  The compound button view whose state has changed.
         * @param isChecked The new checked state of checkBox.
         */
        void onCheckedChanged(Checkable checkBox, boolean isChecked);
    }

    private static final int DEFAULT_CHECKED_COLOR = Color.parseColor("#4245e7");
    private static final int DEFAULT_UNCHECKED_COLOR = Color.parseColor("#dadbda");

    /**
     * animDuration is in milliseconds, from scb_duration or 300 by default. The checking inner
     * animation runs for two thirds of it, and the tick may only be drawn once all of it has
     * passed.
     */
    protected int animDuration;
    protected int strokeWidth;
    protected int checkedColor;
    protected int innerCircleColor;
    protected int uncheckedColor;
    /**
     * The measured width is cached in onLayout, and drawCheckAnimation advances the tick by
     * width/20 per frame, with a minimum of 3.
     */
    protected int width;

    /**
     * innerScale multiplies the inner radius (1 is full, 0 is gone). outerScale multiplies the
     * outer radius and dips to 0.8 and back during a change. drawProgress counts how many pixels
     * of the tick's total length have been drawn.
     */
    protected float innerScale = 1f;
    protected float outerScale = 1f;
    protected float drawProgress;

    protected Point centerPoint;
    /**
     * The three tick vertices are the start, the low corner and the end. firstLineLength and
     * secondLineLength are the distances between consecutive points.
     */
    protected Point[] checkPoints;
    protected float firstLineLength;
    protected float secondLineLength;
    protected Path checkPath;

    protected Paint innerPaint;
    protected Paint checkPaint;
    protected Paint backgroundPaint;

    /**
     * currentColor is the outer circle's colour; the animators blend it between states, and
     * drawOuterCircle copies it into backgroundPaint on every draw.
     */
    protected int currentColor;
    private boolean checked;
    /**
     * checkMarkReady is false while a change animation runs, so drawCheckMark draws no tick.
     * enableCheckMarkDelayed or resetAnimationState sets it back to true.
     */
    private boolean checkMarkReady;

    private OnCheckedChangeListener listener;
    /**
     * The running circle animators, cancelled when the state changes again before they end.
     */
    private ValueAnimator innerCircleAnimator;
    private ValueAnimator outerCircleAnimator;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyle, int def) {
        super(context, attrs, defStyle, def);
        initFromAttributes(attrs);
    }

    /**
     * EXACTLY uses the given size. AT_MOST uses 25dp capped by the spec size, and UNSPECIFIED, whose
     * size means nothing, uses 25dp.
     */
    private int measureDimension(int measureSpec) {
        int result;
        int defaultSizePx = AndroidUtils.dpToPx(getContext(), 25f);
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultSizePx, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = defaultSizePx;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Mixes each RGB channel linearly, where ratio 0 gives color1 and 1 gives color2, then
     * truncates the channels and forces alpha to 255. For example, channels 200 and 100 at ratio
     * 0.25 give 200*0.75+100*0.25 = 175.
     */
    private static int blendColor(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.argb(255, (int) r, (int) g, (int) b);
    }

    /**
     * Reads the styleable attributes with their defaults: a white tick and inner circle, 300 ms,
     * and a stroke of 0 that onLayout later derives. It recycles the TypedArray and then builds
     * the paints, path and points once, so every draw reuses them.
     */
    private void initFromAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SmoothCheckBox);
        int checkMarkColor = ta.getColor(R.styleable.SmoothCheckBox_scb_color_tick, Color.WHITE);
        animDuration = ta.getInt(R.styleable.SmoothCheckBox_scb_duration, 300);
        uncheckedColor = ta.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked_stroke, DEFAULT_UNCHECKED_COLOR);
        checkedColor = ta.getColor(R.styleable.SmoothCheckBox_scb_color_checked, DEFAULT_CHECKED_COLOR);
        innerCircleColor = ta.getColor(R.styleable.SmoothCheckBox_scb_color_unchecked, Color.WHITE);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.SmoothCheckBox_scb_stroke_width, 0);
        ta.recycle();

        // init color
        currentColor = uncheckedColor;

        // init paint
        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setColor(checkMarkColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(currentColor);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(checkedColor);

        // init path and checkPoint
        checkPath = new Path();
        centerPoint = new Point();
        checkPoints = new Point[3];
        checkPoints[0] = new Point();
        checkPoints[1] = new Point();
        checkPoints[2] = new Point();

        // Every click toggles the state with animation.
        setOnClickListener(v -> toggle());
    }

    /**
     * Puts the drawing fields in their final state for the current value. Checked means no inner
     * circle, the checked colour and a fully drawn tick; unchecked means a full inner circle, the
     * unchecked colour and no tick. Before the first layout both segment lengths are 0, so
     * drawProgress is 0 either way.
     */
    private void resetAnimationState() {
        checkMarkReady = true;
        outerScale = 1f;
        innerScale = isChecked() ? 0 : 1f;
        currentColor = isChecked() ? checkedColor : uncheckedColor;
        drawProgress = isChecked() ? firstLineLength + secondLineLength : 0;
    }

    /**
     * Shrinks the inner circle from 1 to 0 over two thirds of animDuration while the colour blends
     * from innerCircleColor to checkedColor. Meanwhile the outer circle pulses to 0.8 and back
     * over the full duration, and the tick is enabled once that time has passed. With 300 ms,
     * integer arithmetic gives 300/3*2 = 200 ms.
     */
    private void animateChecked() {
        innerCircleAnimator = ValueAnimator.ofFloat(1, 0);
        innerCircleAnimator.setDuration(animDuration / 3 * 2);
        innerCircleAnimator.setInterpolator(new LinearInterpolator());
        innerCircleAnimator.addUpdateListener(valueAnimator -> {
            innerScale = (float) valueAnimator.getAnimatedValue();
            currentColor = blendColor(innerCircleColor, checkedColor, 1 - innerScale);
            postInvalidate();
        });
        innerCircleAnimator.start();

        outerCircleAnimator = ValueAnimator.ofFloat(1, 0.8f, 1);
        outerCircleAnimator.setDuration(animDuration);
        outerCircleAnimator.setInterpolator(new LinearInterpolator());
        outerCircleAnimator.addUpdateListener(valueAnimator -> {
            outerScale = (float) valueAnimator.getAnimatedValue();
            postInvalidate();
        });
        outerCircleAnimator.start();

        enableCheckMarkDelayed();
    }

    /**
     * Works like animateChecked, except that the inner circle grows back over the full duration
     * while the colour goes from checkedColor to uncheckedColor. No tick is scheduled.
     */
    private void animateUnchecked() {
        innerCircleAnimator = ValueAnimator.ofFloat(0, 1);
        innerCircleAnimator.setDuration(animDuration);
        innerCircleAnimator.setInterpolator(new LinearInterpolator());
        innerCircleAnimator.addUpdateListener(valueAnimator -> {
            innerScale = (float) valueAnimator.getAnimatedValue();
            currentColor = blendColor(checkedColor, uncheckedColor, innerScale);
            postInvalidate();
        });
        innerCircleAnimator.start();

        outerCircleAnimator = ValueAnimator.ofFloat(1, 0.8f, 1);
        outerCircleAnimator.setDuration(animDuration);
        outerCircleAnimator.setInterpolator(new LinearInterpolator());
        outerCircleAnimator.addUpdateListener(valueAnimator -> {
            outerScale = (float) valueAnimator.getAnimatedValue();
            postInvalidate();
        });
        outerCircleAnimator.start();
    }

    /**
     * Advances the tick one step on each draw instead of through an animator. First the segment
     * from point 0 grows toward point 1; after that the whole first segment is drawn with a
     * growing second segment, and a redraw is posted after 4 ms until drawProgress reaches the
     * total length. For a 100 px box the step is 5 and the tick is about 74 px long, so it takes
     * about 15 steps.
     */
    private void drawCheckAnimation(Canvas canvas) {
        checkPath.reset();
        if (drawProgress < firstLineLength) {
            // draw first line
            drawProgress += width / 20f < 3 ? 3 : width / 20f;
            float stopX = checkPoints[0].x + (checkPoints[1].x - checkPoints[0].x) * drawProgress / firstLineLength;
            float stopY = checkPoints[0].y + (checkPoints[1].y - checkPoints[0].y) * drawProgress / firstLineLength;
            checkPath.moveTo(checkPoints[0].x, checkPoints[0].y);
            checkPath.lineTo(stopX, stopY);
            canvas.drawPath(checkPath, checkPaint);
            if (drawProgress > firstLineLength) {
                drawProgress = firstLineLength;
            }

        } else {
            // draw second line
            checkPath.moveTo(checkPoints[0].x, checkPoints[0].y);
            checkPath.lineTo(checkPoints[1].x, checkPoints[1].y);
            canvas.drawPath(checkPath, checkPaint);

            if (drawProgress < firstLineLength + secondLineLength) {
                float stopX = checkPoints[1].x + (checkPoints[2].x - checkPoints[1].x) * (drawProgress - firstLineLength) / secondLineLength;
                // The y value subtracts the rise from point 1, which is the same interpolation as
                // x written for a segment going upward.
                float stopY = checkPoints[1].y - (checkPoints[1].y - checkPoints[2].y) * (drawProgress - firstLineLength) / secondLineLength;

                checkPath.reset();
                checkPath.moveTo(checkPoints[1].x, checkPoints[1].y);
                checkPath.lineTo(stopX, stopY);
                canvas.drawPath(checkPath, checkPaint);

                // This step uses integer division, so for a 50 px box 50/20 is 2 and the minimum
                // of 3 applies.
                drawProgress += width / 20 >= 3 ? width / 20 : 3;
            } else {
                checkPath.reset();
                checkPath.moveTo(checkPoints[1].x, checkPoints[1].y);
                checkPath.lineTo(checkPoints[2].x, checkPoints[2].y);
                canvas.drawPath(checkPath, checkPaint);
            }
        }

        // Redraws keep coming until the tick is complete; a completed tick posts nothing more.
        if (drawProgress < firstLineLength + secondLineLength) {
            postDelayed(this::postInvalidate, 4);
        }
    }

    /**
     * The tick is enabled after the full animDuration, by which point both circle animators of a
     * check have ended.
     */
    private void enableCheckMarkDelayed() {
        postDelayed(() -> {
            checkMarkReady = true;
            postInvalidate();
        }, animDuration);
    }

    protected void drawInnerCircle(Canvas canvas) {
        innerPaint.setColor(innerCircleColor);
        // The inner radius is the outer radius minus the stroke width, scaled by innerScale, so at
        // scale 1 a ring strokeWidth thick stays visible. The colour is set here because the
        // constructor gave innerPaint checkedColor.
        float radius = (centerPoint.x - strokeWidth) * innerScale;
        canvas.drawCircle(centerPoint.x, centerPoint.y, radius, innerPaint);
    }

    public void setCheckedAnimated(boolean checked, boolean animate) {
        // An unchanged state, or animate false, goes through setChecked, and the listener fires
        // even when nothing changed.
        if (checked == this.checked || !animate) {
            setChecked(checked);
            return;
        }

        // The new state is stored before the animators start, so isChecked already reports it
        // during the animation. Cancelling the old animators keeps them from writing the shared
        // scale and colour fields over the new animation.
        checkMarkReady = false;
        this.checked = checked;
        drawProgress = 0;
        // Both animate methods assign both animators, so checking one for null covers the pair.
        if (innerCircleAnimator != null) {
            innerCircleAnimator.cancel();
            outerCircleAnimator.cancel();
        }

        if (checked) {
            animateChecked();
        } else {
            animateUnchecked();
        }

        if (listener != null) {
            listener.onCheckedChanged(this, this.checked);
        }
    }

    protected void drawOuterCircle(Canvas canvas) {
        backgroundPaint.setColor(currentColor);
        // The outer radius is half the width, scaled by outerScale.
        canvas.drawCircle(centerPoint.x, centerPoint.y, centerPoint.x * outerScale, backgroundPaint);
    }

    protected void drawCheckMark(Canvas canvas) {
        if (checkMarkReady && isChecked()) {
            drawCheckAnimation(canvas);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOuterCircle(canvas);
        drawInnerCircle(canvas);
        drawCheckMark(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = getMeasuredWidth();
        // A stroke width of 0 becomes a tenth of the width; the result is then capped at a fifth
        // of the width and raised to at least 3 px. A 100 px box gives 10, and a 10 px box gives
        // 1, which is raised to 3. The result is stored back, so later layouts start from it
        // instead of from 0.
        strokeWidth = strokeWidth == 0 ? getMeasuredWidth() / 10 : strokeWidth;
        strokeWidth = strokeWidth > getMeasuredWidth() / 5 ? getMeasuredWidth() / 5 : strokeWidth;
        strokeWidth = strokeWidth < 3 ? 3 : strokeWidth;
        centerPoint.x = width / 2;
        centerPoint.y = getMeasuredHeight() / 2;
        // The tick vertices are fixed fractions of the box on a 30-unit grid: (7,14), (13,20) and
        // (22,10).
        checkPoints[0].x = Math.round(getMeasuredWidth() / 30f * 7);
        checkPoints[0].y = Math.round(getMeasuredHeight() / 30f * 14);
        checkPoints[1].x = Math.round(getMeasuredWidth() / 30f * 13);
        checkPoints[1].y = Math.round(getMeasuredHeight() / 30f * 20);
        checkPoints[2].x = Math.round(getMeasuredWidth() / 30f * 22);
        checkPoints[2].y = Math.round(getMeasuredHeight() / 30f * 10);
        firstLineLength = (float) Math.sqrt(Math.pow(checkPoints[1].x - checkPoints[0].x, 2) + Math.pow(checkPoints[1].y - checkPoints[0].y, 2));
        secondLineLength = (float) Math.sqrt(Math.pow(checkPoints[2].x - checkPoints[1].x, 2) + Math.pow(checkPoints[2].y - checkPoints[1].y, 2));
        checkPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are measured independently, and both circles take half the width as
        // their radius.
        setMeasuredDimension(measureDimension(widthMeasureSpec), measureDimension(heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        // Jumps straight to the final look without animation, and the listener is notified on
        // every call.
        this.checked = checked;
        resetAnimationState();
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(SmoothCheckBox.this, SmoothCheckBox.this.checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setCheckedAnimated(!isChecked(), true);
    }
}
