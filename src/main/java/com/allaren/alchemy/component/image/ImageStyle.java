/*
 * Keys under which ImageLoaderSetup.configureStyles registers its display options.
 */
package com.allaren.alchemy.component.image;

/**
 * imageLoader style defines
 */

public enum ImageStyle {
    RECT, CIRCLE, RECT_BLUR, ROUND_MINI_RECT, ROUND_RECT, TOP_ROUND_RECT, TOP_ROUND_RECT_BLUR, WINDOW_BACKGROUND;
}
