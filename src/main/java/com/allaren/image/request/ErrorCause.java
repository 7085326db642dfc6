package com.allaren.image.request;

/**
 * Why a request failed.
 */
public enum ErrorCause {
    /** The uri is empty or of a scheme nothing can open. */
    URI_INVALID,
    /** Downloading failed, after the configured retries. */
    DOWNLOAD_FAIL,
    /** The source could not be read. */
    SOURCE_READ_FAIL,
    /** BitmapFactory could not decode the data. */
    DECODE_FAIL
}
