/*
 * Supplies a placeholder of one fixed colour, ignoring the context, target and options it is
 * given.
 */
package com.allaren.image.placeholder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.allaren.image.core.DisplayOptions;
import com.allaren.image.request.ImageTarget;
import com.allaren.image.state.StateImage;

/**
 * A plain colour.
 */
public class ColorPlaceholder implements StateImage {

    private final int color;

    public ColorPlaceholder(int color) {
        this.color = color;
    }

    /**
     * A new ColorDrawable is built on every call, so each view gets its own instance.
     */
    @Override
    public Drawable getDrawable(Context context, ImageTarget target, DisplayOptions options) {
        return new ColorDrawable(color);
    }
}
