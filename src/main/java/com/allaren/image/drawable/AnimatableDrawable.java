package com.allaren.image.drawable;

/**
 * A drawable that plays frames (an animated GIF).
 */
public interface AnimatableDrawable {

    void setLoopCount(int loopCount);

    /**
     * Plays while the page showing it is visible (and autoPlay is set), pauses otherwise.
     */
    void followPageVisible(boolean pageVisible, boolean autoPlay);

    void seekTo(int position);
}
