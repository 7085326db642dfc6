package com.allaren.alchemy.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;

public class ColorUtils {

    /**
     * The colour with its alpha scaled by factor, e.g. an opaque colour at 0.2f gets alpha 51.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, @FloatRange(from = 0, to = 1) float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
