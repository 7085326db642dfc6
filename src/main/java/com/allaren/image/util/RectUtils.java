package com.allaren.image.util;

import android.graphics.RectF;

/**
 * Rect helpers.
 */
public class RectUtils {

    /**
     * A RectF for one measurement on the main thread, reused between calls.
     */
    private static final RectF SHARED = new RectF();

    public static RectF obtainRectF() {
        SHARED.setEmpty();
        return SHARED;
    }
}
