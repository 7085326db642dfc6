/*
 * Animates a Matrix by linear interpolation of each of its nine values, for use with property
 * animators.
 */
package com.allaren.alchemy.utils.evaluator;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.graphics.Matrix;

@TargetApi(14)
public class MatrixEvaluator implements TypeEvaluator
{
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private Matrix result = new Matrix();

    /**
     * Blended values are written back into endValues and one Matrix is reused, so each call
     * overwrites the previous result; e.g. fraction 0.25, start 0 and end 8 give 0 + 0.25 × 8 = 2.
     */
    public Matrix interpolate(float fraction, Matrix startValue, Matrix endValue)
    {
        startValue.getValues(startValues);
        endValue.getValues(endValues);

        for (int i = 0; i < 9; i++)
        {
            float difference = endValues[i] - startValues[i];
            endValues[i] = startValues[i] + (fraction * difference);
        }

        result.setValues(endValues);
        return result;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        return interpolate(fraction, (Matrix) startValue, (Matrix) endValue);
    }

}
