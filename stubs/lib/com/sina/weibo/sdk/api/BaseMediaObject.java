/*
 * Stand-in for com.sina.weibo.sdk.api.BaseMediaObject of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). A piece of content a share message carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    /** Whether the object holds content the Weibo app would accept. */
    public abstract boolean checkArgs();
}
