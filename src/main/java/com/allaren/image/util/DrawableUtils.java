package com.allaren.image.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.allaren.image.drawable.LoadingDrawable;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    /**
     * The drawable that actually shows: a loading drawable's placeholder, or the top layer of a
     * transition/layer drawable, unwrapped until a plain drawable is reached.
     */
    public static Drawable getInnerDrawable(Drawable drawable) {
        while (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).getNumberOfLayers() > 0) {
            LayerDrawable layers = (LayerDrawable) drawable;
            drawable = drawable instanceof LoadingDrawable
                    ? ((LoadingDrawable) drawable).getWrappedDrawable()
                    : layers.getDrawable(layers.getNumberOfLayers() - 1);
        }
        return drawable;
    }
}
