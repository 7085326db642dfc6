package com.allaren.image.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A circle centred in the bounds, as wide as their shorter side.
 */
public class CircleShaper implements ImageShaper {

    @Override
    public Path getPath(RectF bounds) {
        Path path = new Path();
        path.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
        return path;
    }
}
