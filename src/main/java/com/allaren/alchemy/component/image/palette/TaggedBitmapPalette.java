/*
 * Plugs palette extraction into image requests by acting as both display and load listener. When a
 * request completes, it takes the bitmap out of the result and generates a palette from it. It
 * then passes each callback on to an optional delegate listener. The base builder overrides route
 * through typed setters that call the superclass version and return this, so chained calls keep
 * this class's type.
 */
package com.allaren.alchemy.component.image.palette;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.drawable.BitmapDrawableWrapper;
import com.allaren.image.drawable.BitmapRefDrawable;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;
import com.allaren.image.request.RequestListener;

public class TaggedBitmapPalette extends BitmapPalette implements DisplayListener, LoadListener {

    private RequestListener delegate;

    public static TaggedBitmapPalette ofTag(String tag) {
        TaggedBitmapPalette palette = new TaggedBitmapPalette();
        palette.tag = tag;
        return palette;
    }

    private void applyBitmap(Bitmap bitmap) {
        generatePalette(bitmap);
    }

    /**
     * setColorCount calls super.useColorCount, so this goes to the base implementation rather than
     * back into this override, and there is no recursion.
     */
    @Override
    public BitmapPalette useColorCount(int maxColors) {
        return setColorCount(maxColors);
    }

    @Override
    public BitmapPalette intoView(View viewForPalette, int profile) {
        return setViewTarget(viewForPalette, profile);
    }

    @Override
    public BitmapPalette enableCache(boolean enable) {
        return setCacheEnabled(enable);
    }

    @Override
    public BitmapPalette enableCache(boolean enable, int maxCount) {
        return setCacheEnabledWithLimit(enable, maxCount);
    }

    /**
     * Three drawable kinds are tried in order. Any other type skips palette generation, but the
     * delegate is still notified. Unlike the load path, this one does not check whether the bitmap
     * is recycled.
     */
    @Override
    public void onCompleted(Drawable drawable, ImageFrom imageFrom,
                            ImageAttrs imageAttrs) {
        if (drawable instanceof BitmapDrawable) {
            applyBitmap(((BitmapDrawable) drawable).getBitmap());
        } else if (drawable instanceof BitmapRefDrawable) {
            applyBitmap(((BitmapRefDrawable) drawable).getBitmap());
        } else if (drawable instanceof BitmapDrawableWrapper) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawableWrapper) drawable).getBitmapDrawable();
            if (bitmapDrawable != null) {
                applyBitmap(bitmapDrawable.getBitmap());
            }
        }
        // Forwarded only when the delegate also implements DisplayListener.
        if (delegate != null && delegate instanceof DisplayListener) {
            ((DisplayListener) delegate).onCompleted(drawable, imageFrom, imageAttrs);
        }
    }

    @Override
    public void onCompleted(LoadResult result) {
        // Prefers the plain bitmap and falls back to the bitmap reference, skipping either one if
        // it is recycled. With neither available, no palette is generated.
        Bitmap bitmap = result.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            applyBitmap(bitmap);
        } else if (result.getBitmapRef() != null && !result.getBitmapRef().isRecycled()) {
            applyBitmap(result.getBitmapRef().getBitmap());
        }
        // Forwarded only when the delegate also implements LoadListener.
        if (delegate != null && delegate instanceof LoadListener) {
            ((LoadListener) delegate).onCompleted(result);
        }
    }

    /**
     * Errors, cancellations and starts belong to RequestListener, so they go to any delegate
     * without a type check.
     */
    @Override
    public void onError(ErrorCause e) {
        if (delegate != null) {
            delegate.onError(e);
        }
    }

    @Override
    public void onCanceled(CancelCause cause) {
        if (delegate != null) {
            delegate.onCanceled(cause);
        }
    }

    public TaggedBitmapPalette setColorCount(int maxColors) {
        super.useColorCount(maxColors);
        return this;
    }

    public TaggedBitmapPalette setViewTarget(View viewForPalette, int profile) {
        super.intoView(viewForPalette, profile);
        return this;
    }

    public TaggedBitmapPalette setCacheEnabled(boolean enable) {
        super.enableCache(enable);
        return this;
    }

    public TaggedBitmapPalette setCacheEnabledWithLimit(boolean enable, int maxCount) {
        super.enableCache(enable, maxCount);
        return this;
    }

    @Override
    public void onStarted() {
        if (delegate != null) {
            delegate.onStarted();
        }
    }
}
