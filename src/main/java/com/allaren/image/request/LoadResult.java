package com.allaren.image.request;

import android.graphics.Bitmap;

import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.drawable.BitmapRefDrawable;

/**
 * The outcome of a load request.
 */
public class LoadResult {

    private final Bitmap bitmap;
    private final BitmapRefDrawable bitmapRef;
    private final ImageAttrs imageAttrs;
    private final ImageFrom imageFrom;

    public LoadResult(Bitmap bitmap, BitmapRefDrawable bitmapRef, ImageAttrs imageAttrs, ImageFrom imageFrom) {
        this.bitmap = bitmap;
        this.bitmapRef = bitmapRef;
        this.imageAttrs = imageAttrs;
        this.imageFrom = imageFrom;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The memory cache's entry holding the same bitmap, or null when memory caching was off.
     */
    public BitmapRefDrawable getBitmapRef() {
        return bitmapRef;
    }

    public ImageAttrs getImageAttrs() {
        return imageAttrs;
    }

    public ImageFrom getImageFrom() {
        return imageFrom;
    }
}
