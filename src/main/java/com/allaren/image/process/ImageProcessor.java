package com.allaren.image.process;

import android.graphics.Bitmap;

/**
 * Changes a decoded bitmap before it is cached and shown.
 */
public interface ImageProcessor {

    /**
     * Returns the processed bitmap, which may be the one passed in.
     */
    Bitmap process(Bitmap bitmap);

    /**
     * Part of the memory cache key, so processed and plain bitmaps of one uri are kept apart.
     */
    String getKey();
}
