package com.allaren.image.state;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allaren.image.core.DisplayOptions;
import com.allaren.image.request.ImageTarget;

/**
 * Supplies the drawable a view shows while loading, when the uri is empty, or on error.
 */
public interface StateImage {

    /**
     * @param target the view being displayed into, or null for a plain ImageView
     */
    Drawable getDrawable(Context context, ImageTarget target, DisplayOptions options);
}
