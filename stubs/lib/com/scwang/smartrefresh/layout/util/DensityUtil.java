/*
 * Stand-in for com.scwang.smartrefresh.layout.util.DensityUtil of SmartRefreshLayout 1.1.0 (com.scwang.smartrefresh, not served).
 */
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {

    private final float density = Resources.getSystem().getDisplayMetrics().density;

    /** Pixels for a length in dp, rounded to the nearest pixel. */
    public int dip2px(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }
}
