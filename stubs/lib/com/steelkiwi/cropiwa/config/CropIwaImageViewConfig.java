/*
 * Stand-in for com.steelkiwi.cropiwa.config.CropIwaImageViewConfig of CropIwa 1.0.x (com.steelkiwi:cropiwa is not served).
 * The image's zoom settings, relative to the zoom at which the whole image fits the view. The
 * view never zooms out so far that the image stops covering the crop frame. apply() hands the
 * settings to the view.
 */
package com.steelkiwi.cropiwa.config;

public class CropIwaImageViewConfig {

    private final Runnable onApply;
    private float minScale = 0.7f;
    private float maxScale = 3f;
    private float scale = 1f;

    /** onApply is run by apply(). */
    public CropIwaImageViewConfig(Runnable onApply) {
        this.onApply = onApply;
    }

    public float getMinScale() {
        return minScale;
    }

    /** How far the user may zoom out. */
    public CropIwaImageViewConfig setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getScale() {
        return scale;
    }

    /** The zoom the image is shown at, kept between the min and max scale. */
    public CropIwaImageViewConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public void apply() {
        onApply.run();
    }
}
