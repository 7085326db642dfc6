package com.allaren.image.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline an image is drawn inside.
 */
public interface ImageShaper {

    Path getPath(RectF bounds);
}
