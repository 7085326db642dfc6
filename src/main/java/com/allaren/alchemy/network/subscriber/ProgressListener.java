/*
 * ProgressRequestBody calls this on the UI thread with a whole-number percentage.
 */
package com.allaren.alchemy.network.subscriber;

/**
 * 描述:
 *    进度监听器
 */
public interface ProgressListener {

    void onProgress(int progress);
}
