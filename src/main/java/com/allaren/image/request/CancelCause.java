package com.allaren.image.request;

/**
 * Why a request stopped before its result was shown.
 */
public enum CancelCause {
    /** Another request was started on the same view. */
    BE_REPLACED,
    /** The caller cancelled it. */
    BE_CANCELLED,
    /** The view left the window. */
    ON_DETACHED_FROM_WINDOW
}
