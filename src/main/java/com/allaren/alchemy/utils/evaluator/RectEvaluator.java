package com.allaren.alchemy.utils.evaluator;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

/**
 * RectF version. evaluate casts both values, so any other type throws ClassCastException.
 */
public class RectEvaluator implements TypeEvaluator
{

    /**
     * When null, a new Rect is returned on every evaluate call. When non-null,
     * this is the Rect that is used and returned on every evaluate call.
     */
    private RectF reusedRect;

    /**
     * Construct an RectEvaluator that returns a new Rect on every evaluate call.
     * To avoid creating an object for each calculation, {@link #RectEvaluator(RectF)}
     * can be used to supply a Rect to be modified and returned during
     * every evaluation.
     */
    public RectEvaluator()
    {
    }

    /**
     * Constructs a RectEvaluator that modifies and returns <code>reuseRect</code>
     * in {@link #interpolate(float, RectF, RectF)} calls.
     * The value returned from
     * {@link #interpolate(float, RectF, RectF)} should
     * not be cached because it will change over time as the object is reused on each
     * call.
     *
     * @param reuseRect A Rect to be modified and returned by evaluate.
     */
    public RectEvaluator(RectF reuseRect)
    {
        reusedRect = reuseRect;
    }

    /**
     * This function returns the result of linearly interpolating the start and
     * end Rect values, with <code>fraction</code> representing the proportion
     * between the start and end values. The calculation is a simple parametric
     * calculation on each of the separate components in the Rect objects
     * (left, top, right, and bottom).
     *
     * <p>If {@link #RectEvaluator(RectF)} was used to construct
     * this RectEvaluator, the object returned will be the <code>reusedRect</code>
     * set in the constructor.</p>
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start Rect
     * @param endValue   The end Rect
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    public RectF interpolate(float fraction, RectF startValue, RectF endValue)
    {
        // For example, fraction 0.25 with left going from 0 to 100 gives 25. Fractions outside
        // 0..1 extrapolate past the ends.
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float top = startValue.top + (endValue.top - startValue.top) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        float bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;

        RectF result;
        // A new RectF is allocated on each call only when no reusable rect was supplied. With a
        // reused rect, every returned value is that same object.
        if (reusedRect == null)
        {
            result = new RectF(left, top, right, bottom);
        }
        else
        {
            reusedRect.set(left, top, right, bottom);
            result = reusedRect;
        }
        return result;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        return interpolate(fraction, (RectF) startValue, (RectF) endValue);
    }
}
