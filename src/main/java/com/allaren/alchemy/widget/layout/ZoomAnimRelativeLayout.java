/*
 * Relative layout that clips its children to an animated mask rectangle, or a growing circle,
 * while transforming their drawing with a matrix, producing a zoom from a source area into the
 * target. animateMaskWithDelay builds a ZoomAnimator whose frames write the shared mask,
 * innerMask, drawMatrix and zoomScale fields and invalidate, and dispatchDraw reads them. A mask
 * must exist before anything animates, so the first call on a fresh view sets it directly.
 */
package com.allaren.alchemy.widget.layout;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.evaluator.MatrixEvaluator;
import com.allaren.alchemy.utils.evaluator.RectEvaluator;

public class ZoomAnimRelativeLayout extends RelativeLayout
{

    /**
     * Current clip in view coordinates; null means children draw normally with no clip or matrix.
     */
    private RectF mask;
    private RectF innerMaskRect;
    /**
     * Second clip, blended from innerMaskRect toward the final mask rectangle; null until an
     * animation with an inner target produces a frame.
     */
    private RectF innerMask;

    /**
     * Concatenated after clipping and animated from a computed start transform toward the identity
     * endMatrix.
     */
    private Matrix drawMatrix = new Matrix();

    private Paint maskPaint;

    /**
     * True keeps the content's top at the source's top in the start transform; false centres it
     * vertically on the source.
     */
    private boolean topAligned = true;
    private boolean circularReveal = false;
    private Path clipPath;

    private boolean autoScaleEnabled = true;
    private boolean fillWidth = true;

    private Animator.AnimatorListener animatorListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    private ZoomAnimator zoomAnimator;

    /**
     * Fraction of the last animation frame, reused so a new animation resumes there; -1 marks a
     * mask set without animation, and the field starts at 0.
     */
    private float zoomScale;

    /**
     * Chooses how the start transform is built and, at 5 or more, a 0.7 duration factor with the
     * default interpolator.
     */
    private float scaleLimit = 1.0f;

    public ZoomAnimRelativeLayout(Context context)
    {
        super(context);
    }

    public ZoomAnimRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ZoomAnimRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Radius grows linearly with zoomScale from half the longer mask side to that side times √2 /
     * 2; e.g. a 200×100 mask gives 100 at 0, 141.4 at 1 and about 120.7 at 0.5. At -1 or exactly 1
     * the plain rectangle is used.
     */
    private void drawCircularClip(Canvas canvas)
    {
        canvas.save();

        if (zoomScale == -1.0f || zoomScale == 1.0f)
        {
            canvas.clipRect(mask);
        } else
        {
            if (clipPath == null)
            {
                clipPath = new Path();
            }

            clipPath.reset();
            float halfEdge = Math.max(mask.width(), mask.height()) / 2;

            float diagonal = Math.max(mask.width(), mask.height());
            float diagonalHalf = (float) (Math.sqrt(2 * (diagonal * diagonal)) / 2);

            float final_r = halfEdge + (diagonalHalf - halfEdge) * zoomScale;
            clipPath.addCircle(mask.centerX(), mask.centerY(), final_r, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }

        if (innerMask != null)
        {
            canvas.clipRect(innerMask);
        }

        // Clips are set before the matrix is concatenated, so they stay in view coordinates and
        // only the content is transformed; restore undoes both.
        if (drawMatrix != null)
        {
            canvas.concat(drawMatrix);
        }

        super.dispatchDraw(canvas);

        canvas.restore();
    }

    private void drawRectClip(Canvas canvas)
    {
        canvas.save();

        canvas.clipRect(mask);

        if (innerMask != null)
        {
            canvas.clipRect(innerMask);
        }

        if (drawMatrix != null)
        {
            canvas.concat(drawMatrix);
        }

        super.dispatchDraw(canvas);

        canvas.restore();
    }

    public ZoomAnimRelativeLayout setScaleLimit(float scaleLimit)
    {
        this.scaleLimit = scaleLimit;
        return this;
    }

    public ZoomAnimRelativeLayout setAnimatorListener(Animator.AnimatorListener listener)
    {
        animatorListener = listener;
        return this;
    }

    public ZoomAnimRelativeLayout setUpdateListener(ValueAnimator.AnimatorUpdateListener listener)
    {
        updateListener = listener;
        return this;
    }

    /**
     * Clearing innerMask drops the old inner clip at once; a new one appears only on the next
     * animation frame.
     */
    public ZoomAnimRelativeLayout setInnerMaskRect(RectF innerTarget)
    {
        innerMaskRect = innerTarget;
        this.innerMask = null;
        return this;
    }

    public ZoomAnimRelativeLayout setAutoScaleEnabled(boolean autoScaleEnabled)
    {
        this.autoScaleEnabled = autoScaleEnabled;
        return this;
    }

    public boolean isAnimating()
    {
        return zoomAnimator != null && zoomAnimator.isRunning();
    }

    public boolean animateMask(RectF finalRect, long durationMillis)
    {
        return animateMaskWithDelay(null, finalRect, durationMillis, false, 0);
    }

    public boolean animateMaskFrom(RectF startRect, RectF finalRect, long durationMillis, boolean
            reverse)
    {
        return animateMaskWithDelay(startRect, finalRect, durationMillis, reverse, 0);
    }

    /**
     * Does nothing and returns false when finalRect is null; otherwise cancels any running
     * animation first, so only one ZoomAnimator is live.
     */
    public boolean animateMaskWithDelay(RectF startRect, RectF finalRect, long durationMillis,
                                        boolean reverse, long delay)
    {
        if (finalRect != null)
        {
            if (zoomAnimator != null)
            {
                zoomAnimator.cancel();
                zoomAnimator = null;
            }

            // Animating needs a duration and an existing mask, since the animator starts from a
            // copy of the mask that its frames then overwrite.
            if (durationMillis > 0 && mask != null)
            {
                if (startRect != null)
                {
                    mask.set(startRect);
                }

                zoomAnimator = new ZoomAnimator(new RectF(mask), finalRect, durationMillis,
                        reverse);
                zoomAnimator.setInnerTarget(innerMaskRect);
                zoomAnimator.setStartDelay(delay);

                zoomAnimator.start();
                return true;
            } else
            {
                // Jump branch, also taken on a fresh view because mask is still null; it returns
                // false.
                if (mask == null)
                {
                    mask = new RectF();
                }

                if (!reverse)
                {
                    mask.set(finalRect);
                } else
                {
                    mask.set(startRect);
                }

                // -1 makes drawCircularClip use the plain rectangle and gives the next animation
                // its full range.
                zoomScale = -1;
                postInvalidateOnAnimation();
            }
        }

        return false;
    }

    public ZoomAnimRelativeLayout setFillWidth(boolean fillWidth)
    {
        this.fillWidth = fillWidth;
        return this;
    }

    public ZoomAnimRelativeLayout setTopAligned(boolean topAligned)
    {
        this.topAligned = topAligned;
        return this;
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        // Delegates to the first child
        return getChildCount() != 0 && getChildAt(0).canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction)
    {
        // Delegates to the first child
        return getChildCount() != 0 && getChildAt(0).canScrollVertically(direction);
    }


    public ZoomAnimRelativeLayout setCircularReveal(boolean enable)
    {
        circularReveal = enable;
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (maskPaint == null)
        {
            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.FILL);

        }

        if (mask != null)
        {
            if (circularReveal)
            {
                drawCircularClip(canvas);
            } else
            {
                drawRectClip(canvas);
            }
        } else
        {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Returns the live matrix, not a copy, so edits to it change the next draw.
     */
    public Matrix getDrawMatrix()
    {
        return drawMatrix;
    }

    public RectF getMask()
    {
        return mask != null ? new RectF(mask) : null;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (zoomAnimator != null)
        {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
    }
    /**
     * Value animator over the zoom fraction that listens to itself, mapping each value onto the
     * enclosing layout's mask, innerMask and drawMatrix; its start transform is computed once,
     * here.
     */
    private class ZoomAnimator extends ValueAnimator implements
            ValueAnimator.AnimatorUpdateListener
    {
        private final Matrix startMatrix;
        private final Matrix endMatrix;
        private final RectF startRect;
        private final RectF endRect;
        private final RectEvaluator transformHelper;
        private final MatrixEvaluator matrixEvaluator;
        private RectF innerTarget;

        public ZoomAnimator(RectF startRect, RectF endRect, long durationMillis,
                            boolean reverse)
        {
            // Reverse runs from the current fraction (1 after a jump, 0 on a fresh view) down to 0
            // for that share of the duration: fraction 0.4 over 300 ms runs 120 ms.
            if (reverse)
            {
                float startPercent;
                if (zoomScale != -1)
                {
                    startPercent = zoomScale;
                } else
                {
                    startPercent = 1;
                }

                setFloatValues(startPercent, 0);
                setDuration((long) (startPercent * durationMillis));
            } else
            {
                // Forward runs from the current fraction (0 after a jump) up to 1 for the
                // remaining share: 0.25 over 400 ms runs 300 ms, or 210 ms when scaleLimit is 5 or
                // more; a finished forward animation leaves 0 ms.
                float startPercent;
                if (zoomScale != -1)
                {
                    startPercent = zoomScale;
                } else
                {
                    startPercent = 0;
                }

                setFloatValues(startPercent, 1);


                if (scaleLimit < 5)
                {
                    setDuration((long) ((1 - Math.min(1, startPercent))
                            * durationMillis));
                    setInterpolator(UiUtils.fastOutSlowInInterpolator);
                } else
                {
                    setDuration((long) ((1 - Math.min(1, startPercent)) * durationMillis * 0.7d));
                }

            }

            // Listeners are read now, so setting them later affects only later animations.
            addUpdateListener(this);

            if (updateListener != null)
            {
                addUpdateListener(updateListener);
            }

            if (animatorListener != null)
            {
                addListener(animatorListener);
            }

            this.startRect = startRect;
            this.endRect = endRect;
            transformHelper = new RectEvaluator(new RectF());
            startMatrix = new Matrix();

            try
            {
                if (scaleLimit <= 1)
                {
                    // scaleLimit between 0.4 and just below UiUtils.getContentRatio() picks the
                    // source-shaped branches; other values up to 1 fit by width.
                    if (scaleLimit > 0.4f && scaleLimit < UiUtils.getContentRatio() - 0.001)
                    {
                        // Source at least as large as the target both ways: scale by the height
                        // ratio about x = source centre, y = 0, then move to the source's
                        // top-left.
                        if (startRect.height() >= endRect.height() && startRect.width() >= endRect.width())
                        {
                            float startScale = startRect.height() / endRect.height();

                            float avatarXOffset = startRect.left;

                            float avatarYOffset = startRect.top;

                            startMatrix.setScale(startScale, startScale, startRect.centerX(), 0);
                            startMatrix.postTranslate(avatarXOffset, avatarYOffset);
                        } else
                        {
                            // Target height becomes source width / scaleLimit, centred
                            // horizontally; e.g. source 100×100 at (20, 40), target 400×800,
                            // scaleLimit 0.5 give s = 0.25, a 100×200 start, x offset 20 and y
                            // offset 40 top aligned or -10 centred.
                            float s = startRect.width() / scaleLimit / endRect.height();

                            float startHeight = endRect.height() * s;

                            float startWidth = endRect.width() * s;

                            float avatarYOffset = startRect.top - (topAligned
                                    ? 0
                                    : (startHeight - startRect.height()) / 2f);

                            float avatarXOffset = startRect.left - (startWidth - startRect
                                    .width()) / 2f;

                            startMatrix.setScale(s, s);
                            startMatrix.postTranslate(avatarXOffset, avatarYOffset);
                        }
                    } else
                    {
                        // Fits target width to source width: widths 100 and 400 give 0.25, so an
                        // 800-high target starts 200 high and, centred on a 100-high source,
                        // shifts up 50.
                        float startScale = startRect.width() / endRect.width();

                        float avatarYOffset = startRect.top - (topAligned
                                ? 0
                                : (endRect.height() * startScale - startRect.height()) / 2f);

                        startMatrix.setScale(startScale, startScale);
                        float avatarXOffset = startRect.left;

                        startMatrix.postTranslate(avatarXOffset, avatarYOffset);
                    }
                } else
                {
                    // Above 1: fit by width, then enlarge about the source centre by source height
                    // / (source width / scaleLimit), at least 1; e.g. 100×300 with scaleLimit 2
                    // gives 300 / 50 = 6.
                    float startScale = startRect.width() / endRect.width();

                    float startHeight = endRect.height() * startScale;

                    float avatarYOffset = startRect.top - (topAligned
                            ? 0
                            : (startHeight - startRect.height()) / 2f);

                    float multiply = startRect.height() / (startRect.width() / scaleLimit);

                    if (multiply < 1)
                    {
                        multiply = 1;
                    }

                    startMatrix.setScale(startScale, startScale);
                    startMatrix.postTranslate(startRect.left, avatarYOffset);
                    startMatrix.postScale(multiply, multiply, startRect.centerX(), startRect.centerY());
                }
            } catch (Exception e)
            {
                // Any failure falls back to an identity start, so content animates only through
                // the clip.
                e.printStackTrace();
                startMatrix.reset();
            }

            endMatrix = new Matrix();
            matrixEvaluator = new MatrixEvaluator();
        }


        public ZoomAnimator setInnerTarget(RectF target)
        {
            this.innerTarget = target;
            return this;
        }


        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            float percent = (Float) animation.getAnimatedValue();
            // mask is non-null here because an animator is only created once a mask exists.
            mask.set(transformHelper.interpolate(percent, startRect, endRect));

            if (innerTarget != null)
            {
                if (innerMask == null)
                {
                    innerMask = new RectF();
                }
                innerMask.set(transformHelper.interpolate(percent, innerTarget, endRect));
            }

            drawMatrix.set(matrixEvaluator.interpolate(percent, startMatrix, endMatrix));
            // Stored so drawCircularClip sizes its circle and a later animation resumes from this
            // fraction.
            zoomScale = percent;
            postInvalidateOnAnimation();

        }
    }
}
