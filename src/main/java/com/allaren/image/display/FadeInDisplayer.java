/*
 * Sets the new drawable, then starts a new alpha animation from 0 to 1 over duration milliseconds.
 * The animation applies to the whole view, so everything the view draws fades in, not just the
 * image. isAlwaysUse reports false.
 */
package com.allaren.image.display;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Sets the drawable and fades the view in from transparent.
 */
public class FadeInDisplayer implements ImageDisplayer {

    private final int duration;

    public FadeInDisplayer(int duration) {
        this.duration = duration;
    }

    @Override
    public void display(ImageView view, Drawable newDrawable) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        // Clearing first stops a fade still running from a previous display before the new one
        // starts.
        view.clearAnimation();
        view.setImageDrawable(newDrawable);
        view.startAnimation(animation);
    }

    @Override
    public boolean isAlwaysUse() {
        return false;
    }
}
