/*
 * Stand-in for com.steelkiwi.cropiwa.config.CropIwaOverlayConfig of CropIwa 1.0.x (com.steelkiwi:cropiwa is not served).
 * The crop frame's settings; apply() hands them to the view.
 */
package com.steelkiwi.cropiwa.config;

import com.steelkiwi.cropiwa.AspectRatio;

public class CropIwaOverlayConfig {

    private final Runnable onApply;
    private AspectRatio aspectRatio = new AspectRatio(1, 1);
    private boolean dynamicCrop;

    /** onApply is run by apply(). */
    public CropIwaOverlayConfig(Runnable onApply) {
        this.onApply = onApply;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public CropIwaOverlayConfig setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    /**
     * Whether the user may resize the frame. This stand-in keeps the frame fixed either way (its
     * size follows the view and the aspect ratio), so only a fixed frame is offered.
     */
    public CropIwaOverlayConfig setDynamicCrop(boolean enabled) {
        this.dynamicCrop = enabled;
        return this;
    }

    public void apply() {
        onApply.run();
    }
}
