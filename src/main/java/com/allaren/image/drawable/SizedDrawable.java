package com.allaren.image.drawable;

/**
 * A drawable of a decoded image that knows the size of the image before sampling.
 */
public interface SizedDrawable {

    int getOriginWidth();

    int getOriginHeight();
}
