package com.allaren.image.request;

import android.graphics.drawable.Drawable;

import com.allaren.image.decode.ImageAttrs;

/**
 * Listener of a display request; completion gets the drawable that was set on the view.
 */
public interface DisplayListener extends RequestListener {

    void onCompleted(Drawable drawable, ImageFrom imageFrom, ImageAttrs imageAttrs);
}
