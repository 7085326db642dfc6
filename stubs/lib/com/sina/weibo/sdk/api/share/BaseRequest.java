/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseRequest of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). A request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    /** Chosen by the caller; the response carries it back. */
    public String transaction;

    abstract boolean checkArgs();
}
