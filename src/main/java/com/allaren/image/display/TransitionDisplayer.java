/*
 * Cross-fades inside the drawable rather than the view. It unwraps the view's current drawable and
 * uses a transparent ColorDrawable when there is none. Old and new are layered in a
 * TransitionDrawable and started with the duration, 200 ms by default. alwaysUse comes from the
 * constructor and is returned unchanged.
 */
package com.allaren.image.display;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.allaren.image.util.DrawableUtils;

/**
 * Cross-fades from what the view shows (its placeholder or old image) to the new drawable.
 */
public class TransitionDisplayer implements ImageDisplayer {

    private static final int DEFAULT_DURATION = 200;

    private final int duration;
    private final boolean alwaysUse;

    public TransitionDisplayer() {
        this(DEFAULT_DURATION, false);
    }

    public TransitionDisplayer(boolean alwaysUse) {
        this(DEFAULT_DURATION, alwaysUse);
    }

    public TransitionDisplayer(int duration, boolean alwaysUse) {
        this.duration = duration;
        this.alwaysUse = alwaysUse;
    }

    @Override
    public void display(ImageView view, Drawable newDrawable) {
        Drawable old = DrawableUtils.getInnerDrawable(view.getDrawable());
        if (old == null) {
            // Colour 0 is fully transparent. It keeps the two-layer form, so the new image fades
            // in from nothing.
            old = new ColorDrawable(0);
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{old, newDrawable});
        // Without cross-fade the first layer would stay fully opaque under the fading second
        // layer. With it, the old image fades out as the new one fades in.
        transition.setCrossFadeEnabled(true);
        view.clearAnimation();
        view.setImageDrawable(transition);
        transition.startTransition(duration);
    }

    @Override
    public boolean isAlwaysUse() {
        return alwaysUse;
    }
}
