/*
 * A BitmapDrawable that carries the ImageAttrs of its source, so its origin size is the image's
 * size before sampling, not the bitmap's. isRecycled reports true both when the bitmap is missing
 * and when it has been recycled.
 */
package com.allaren.image.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.allaren.image.decode.ImageAttrs;

/**
 * The decoded bitmap as the memory cache holds it, with the attributes of its source.
 */
public class BitmapRefDrawable extends BitmapDrawable implements SizedDrawable {

    private final ImageAttrs attrs;

    public BitmapRefDrawable(Resources res, Bitmap bitmap, ImageAttrs attrs) {
        super(res, bitmap);
        this.attrs = attrs;
    }

    public ImageAttrs getImageAttrs() {
        return attrs;
    }

    public boolean isRecycled() {
        return getBitmap() == null || getBitmap().isRecycled();
    }

    @Override
    public int getOriginWidth() {
        // A 4000x3000 source decoded at sample size 4 gives a 1000x750 bitmap, but the origin
        // width here is still 4000.
        return attrs.getWidth();
    }

    @Override
    public int getOriginHeight() {
        return attrs.getHeight();
    }
}
