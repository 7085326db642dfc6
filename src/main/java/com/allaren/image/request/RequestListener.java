package com.allaren.image.request;

/**
 * Callbacks every request makes on the main thread: start, then one of completion, error or cancel.
 */
public interface RequestListener {

    void onStarted();

    void onError(ErrorCause cause);

    void onCanceled(CancelCause cause);
}
