package com.allaren.image.util;

/**
 * A source answered but gave no image, e.g. an HTTP status other than 2xx.
 */
public class ImageLoadException extends Exception {

    private final int code;

    public ImageLoadException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
