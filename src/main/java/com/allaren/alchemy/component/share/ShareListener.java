/*
 * Outcome callbacks for one share, each given the target platform.
 */
package com.allaren.alchemy.component.share;

public interface ShareListener {

    void onShareSuccess(SharePlatform platform);

    void onShareFailure(SharePlatform platform, Throwable e);

    void onShareCancel(SharePlatform platform);

}
