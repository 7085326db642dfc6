package com.allaren.image.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a finished drawable on the view, with or without an animation.
 */
public interface ImageDisplayer {

    void display(ImageView view, Drawable newDrawable);

    /**
     * Whether the animation also runs for images taken from the memory cache.
     */
    boolean isAlwaysUse();
}
