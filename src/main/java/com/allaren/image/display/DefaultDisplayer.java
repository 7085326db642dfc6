/*
 * Swaps in the drawable at once. Clearing the view's animation first stops a fade left over from
 * an earlier display. isAlwaysUse reports false.
 */
package com.allaren.image.display;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Sets the drawable with no animation.
 */
public class DefaultDisplayer implements ImageDisplayer {

    @Override
    public void display(ImageView view, Drawable newDrawable) {
        view.clearAnimation();
        view.setImageDrawable(newDrawable);
    }

    @Override
    public boolean isAlwaysUse() {
        return false;
    }
}
