/*
 * Holds the decode and cache settings of one request; ImageRequest reads them to pick the target
 * size, the sample size, the bitmap config, the resize and crop mode, and the processor, and
 * makeKey turns the ones that change the bitmap into part of the memory cache key.
 */
package com.allaren.image.option;

import android.graphics.Bitmap;

import com.allaren.image.process.ImageProcessor;

/**
 * How a request decodes and caches its image. DisplayOptions adds what a view shows and sets all
 * of these.
 */
public class ImageOptions {

    protected boolean diskCacheEnabled = true;
    protected boolean memoryCacheEnabled = true;
    /**
     * Sizes are used only when both width and height are above zero; the default 0 means unset.
     */
    protected int maxWidth;
    protected int maxHeight;
    protected int resizeWidth;
    protected int resizeHeight;
    /**
     * Null means ImageRequest decodes to ARGB_8888.
     */
    protected Bitmap.Config bitmapConfig;
    protected boolean highQuality;
    protected boolean thumbnailMode;
    protected boolean correctImageOrientation;
    protected boolean decodeGifImage;
    protected boolean largeImage;
    protected ImageProcessor processor;

    public ImageOptions() {
    }

    /**
     * A null source leaves every field at its default; the processor is shared, not copied.
     */
    public ImageOptions(ImageOptions from) {
        if (from != null) {
            diskCacheEnabled = from.diskCacheEnabled;
            memoryCacheEnabled = from.memoryCacheEnabled;
            maxWidth = from.maxWidth;
            maxHeight = from.maxHeight;
            resizeWidth = from.resizeWidth;
            resizeHeight = from.resizeHeight;
            bitmapConfig = from.bitmapConfig;
            highQuality = from.highQuality;
            thumbnailMode = from.thumbnailMode;
            correctImageOrientation = from.correctImageOrientation;
            decodeGifImage = from.decodeGifImage;
            largeImage = from.largeImage;
            processor = from.processor;
        }
    }

    /**
     * Both caches on, decoded no larger than the screen.
     */
    public static ImageOptions defaultOptions() {
        return new ImageOptions();
    }

    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getResizeWidth() {
        return resizeWidth;
    }

    public int getResizeHeight() {
        return resizeHeight;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public boolean isThumbnailMode() {
        return thumbnailMode;
    }

    public boolean isCorrectImageOrientation() {
        return correctImageOrientation;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }

    public boolean isLargeImage() {
        return largeImage;
    }

    public ImageProcessor getImageProcessor() {
        return processor;
    }

    /**
     * What changes the decoded bitmap, for the memory cache key.
     */
    public String makeKey() {
        // The disk cache, memory cache, GIF and large-image flags are not part of the key, so
        // options differing only in them share one cached bitmap. For example, resize 200×100 with
        // highQuality and RoundedImageProcessor(8) gives
        // "max0x0_resize200x100_null_hq_Rounded(8.0)".
        return "max" + maxWidth + "x" + maxHeight + "_resize" + resizeWidth + "x" + resizeHeight
                + "_" + bitmapConfig + (highQuality ? "_hq" : "") + (thumbnailMode ? "_thumb" : "")
                + (correctImageOrientation ? "_exif" : "") + (processor != null ? "_" + processor.getKey() : "");
    }
}
