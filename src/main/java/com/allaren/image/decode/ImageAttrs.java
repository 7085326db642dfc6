/*
 * An immutable record of what decoding found in the source image: its uri, its width and height
 * before any sampling, its mime type and its EXIF orientation value. BitmapRefDrawable keeps one
 * so it can report the original size even when the bitmap was sampled smaller.
 */
package com.allaren.image.decode;

/**
 * What decoding learned of the source image: its size before sampling, mime type and EXIF
 * orientation.
 */
public class ImageAttrs {

    private final String uri;
    private final int width;
    private final int height;
    private final String mimeType;
    private final int exifOrientation;

    public ImageAttrs(String uri, int width, int height, String mimeType, int exifOrientation) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.exifOrientation = exifOrientation;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getExifOrientation() {
        return exifOrientation;
    }
}
