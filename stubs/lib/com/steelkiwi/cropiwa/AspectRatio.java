/*
 * Stand-in for com.steelkiwi.cropiwa.AspectRatio of CropIwa 1.0.x (com.steelkiwi:cropiwa is not served).
 * The width-to-height proportion of the crop frame.
 */
package com.steelkiwi.cropiwa;

public class AspectRatio {

    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("aspect ratio " + width + ":" + height);
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return width / (float) height;
    }
}
