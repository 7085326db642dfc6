/*
 * Returns the display's width and height in pixels, read from the display metrics of the
 * system-wide Resources object.
 */
package com.allaren.base.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸（像素），不需要 Context，可在静态初始化中使用
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
