package com.allaren.image.request;

/**
 * Listener of a load request; completion gets the decoded bitmap.
 */
public interface LoadListener extends RequestListener {

    void onCompleted(LoadResult result);
}
