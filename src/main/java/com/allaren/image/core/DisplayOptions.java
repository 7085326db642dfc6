/*
 * Extends the decode options with what only a display needs: state images for loading, empty and
 * error, a shaper, and a displayer. Every setter returns this, so calls chain. The int overloads
 * wrap a drawable resource in a StateImage that loads it when asked. The copy constructor copies
 * references, so a copy shares the state-image, shaper and displayer objects with its source.
 * Setters called later on either one change only that one's fields.
 */
package com.allaren.image.core;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import com.allaren.image.display.ImageDisplayer;
import com.allaren.image.option.ImageOptions;
import com.allaren.image.process.ImageProcessor;
import com.allaren.image.shape.ImageShaper;
import com.allaren.image.state.StateImage;

/**
 * Options of a display: the decode options plus the loading, empty and error images, the shape
 * and the displayer.
 */
public class DisplayOptions extends ImageOptions {

    private StateImage loadingImage;
    private StateImage emptyImage;
    private StateImage errorImage;
    private ImageShaper shaper;
    private ImageDisplayer displayer;

    public DisplayOptions() {
    }

    public DisplayOptions(DisplayOptions from) {
        super(from);
        // A null source leaves these fields null, as in a fresh set.
        if (from != null) {
            loadingImage = from.loadingImage;
            emptyImage = from.emptyImage;
            errorImage = from.errorImage;
            shaper = from.shaper;
            displayer = from.displayer;
        }
    }

    private static StateImage resource(@DrawableRes int resId) {
        // The lambda captures resId and resolves it through the given context each time it is
        // called, so the lookup happens at display time, not when the options are built.
        return (context, target, options) -> context.getResources().getDrawable(resId);
    }

    public DisplayOptions setLoadingImage(StateImage loadingImage) {
        this.loadingImage = loadingImage;
        return this;
    }

    public DisplayOptions setLoadingImage(@DrawableRes int resId) {
        return setLoadingImage(resource(resId));
    }

    public DisplayOptions setEmptyImage(StateImage emptyImage) {
        this.emptyImage = emptyImage;
        return this;
    }

    public DisplayOptions setEmptyImage(@DrawableRes int resId) {
        return setEmptyImage(resource(resId));
    }

    public DisplayOptions setErrorImage(StateImage errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public DisplayOptions setErrorImage(@DrawableRes int resId) {
        return setErrorImage(resource(resId));
    }

    public DisplayOptions setShaper(ImageShaper shaper) {
        this.shaper = shaper;
        return this;
    }

    public DisplayOptions setDisplayer(ImageDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    /**
     * This setter and the ones after it write fields inherited from ImageOptions but return
     * DisplayOptions, so a chain can keep using the display setters.
     */
    public DisplayOptions setProcessor(ImageProcessor processor) {
        this.processor = processor;
        return this;
    }

    public DisplayOptions setMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    public DisplayOptions setDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public DisplayOptions setBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public DisplayOptions setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        return this;
    }

    /**
     * With a resize whose ratio differs much from the image (DecodeStrategy.isRatioMismatch), the
     * centre of the image is decoded rather than the whole image squeezed.
     */
    public DisplayOptions setThumbnailMode(boolean thumbnailMode) {
        this.thumbnailMode = thumbnailMode;
        return this;
    }

    /**
     * The bitmap comes out exactly this size, centre-cropped.
     */
    public DisplayOptions setResize(int width, int height) {
        // The resize fields are separate from the max-size fields, so a resize and a max size can
        // be set together.
        this.resizeWidth = width;
        this.resizeHeight = height;
        return this;
    }

    /** The bound a thumbnail is decoded to: the same bound as {@link #setMaxSize}. */
    public DisplayOptions setThumbDecodeSize(int width, int height) {
        // Writes the same fields as setMaxSize, so when both are called the last call wins.
        return setMaxSize(width, height);
    }

    /**
     * The bitmap is sampled down to no more than this size.
     */
    public DisplayOptions setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    public DisplayOptions setCorrectImageOrientation(boolean correct) {
        this.correctImageOrientation = correct;
        return this;
    }

    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    /**
     * LoaderImageView.setSupportLargeImage also writes this flag.
     */
    public DisplayOptions setLargeImage(boolean largeImage) {
        this.largeImage = largeImage;
        return this;
    }

    public StateImage getLoadingImage() {
        return loadingImage;
    }

    public StateImage getEmptyImage() {
        return emptyImage;
    }

    public StateImage getErrorImage() {
        return errorImage;
    }

    public ImageShaper getImageShaper() {
        return shaper;
    }

    public ImageDisplayer getDisplayer() {
        return displayer;
    }
}
