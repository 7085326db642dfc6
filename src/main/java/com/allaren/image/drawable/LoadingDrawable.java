package com.allaren.image.drawable;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.allaren.image.request.ImageRequest;

import java.lang.ref.WeakReference;

/**
 * The placeholder a view shows while a request runs; it ties the view to that request, so a new
 * display on the same view can cancel the old one.
 */
public class LoadingDrawable extends LayerDrawable {

    private final WeakReference<ImageRequest> requestRef;

    public LoadingDrawable(Drawable placeholder, ImageRequest request) {
        super(new Drawable[]{placeholder != null ? placeholder : new ColorDrawable(0)});
        this.requestRef = new WeakReference<>(request);
    }

    public ImageRequest getRequest() {
        return requestRef.get();
    }

    public Drawable getWrappedDrawable() {
        return getDrawable(0);
    }
}
