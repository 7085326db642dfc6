package com.allaren.common.image;

/**
 * Image formats told apart by their first bytes.
 */
public enum ImageType {
    JPG, PNG, GIF, WEBP, BMP
}
