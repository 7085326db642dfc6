/*
 * Builds an outline path for any bounds from four corner radii fixed at construction, one each or
 * one shared value.
 */
package com.allaren.image.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rectangle with rounded corners, each corner with its own radius.
 */
public class RoundRectShaper implements ImageShaper {

    private final float[] radii;

    public RoundRectShaper(float radius) {
        this(radius, radius, radius, radius);
    }

    public RoundRectShaper(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // addRoundRect reads eight values as x/y pairs starting top-left and going clockwise, so
        // each radius appears twice and bottom-right comes before bottom-left.
        radii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
    }

    @Override
    public Path getPath(RectF bounds) {
        Path path = new Path();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        return path;
    }
}
