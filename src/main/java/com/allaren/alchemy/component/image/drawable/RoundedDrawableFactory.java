/*
 * Acts as a state image: each getDrawable call builds a new RoundedBitmapDrawable. It wraps the
 * held drawable, or else the drawable resource, with the configured background color, source ratio
 * and corner radius. cornerRadius keeps its default 0 here, so backgrounds have square corners.
 */
package com.allaren.alchemy.component.image.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.allaren.image.core.DisplayOptions;
import com.allaren.image.request.ImageTarget;
import com.allaren.image.state.StateImage;

public class RoundedDrawableFactory implements StateImage {

    private int color;
    private float cornerRadius;
    /**
     * -1 means no resource. If no drawable is held either, the result is a background-only
     * drawable.
     */
    private int drawableRes = -1;
    private Drawable drawable;

    private int ratioWidth;
    private int ratioHeight;

    public RoundedDrawableFactory(int color, @DrawableRes int drawableRes) {
        this.drawableRes = drawableRes;
        this.color = color;
    }

    public RoundedDrawableFactory(int bgColor, int ratioWidth, int ratioHeight,
                                  @DrawableRes int drawableRes) {
        this(bgColor, drawableRes);
        setRatio(ratioWidth, ratioHeight);
    }

    @Override
    public Drawable getDrawable(Context context, ImageTarget target, DisplayOptions options) {
        Drawable result = drawable;
        if (result == null && drawableRes != -1) {
            result = context.getResources().getDrawable(drawableRes);
        }
        // The cast requires the resolved drawable to be a BitmapDrawable; any other type throws
        // ClassCastException.
        return new RoundedBitmapDrawable(context, (BitmapDrawable) result, color, ratioWidth,
                ratioHeight, cornerRadius);
    }

    /**
     * Passed on as the source width and height. Zero or negative values turn off the aspect-ratio
     * fit, so the background covers the full bounds.
     */
    public RoundedDrawableFactory setRatio(int width, int height) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        return this;
    }
}
