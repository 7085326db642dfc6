/*
 * Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). Text and an image in one message.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;

    /** True when the message holds at least one object and every object it holds is valid. */
    public boolean checkArgs() {
        if (textObject == null && imageObject == null) {
            return false;
        }
        return (textObject == null || textObject.checkArgs()) && (imageObject == null || imageObject.checkArgs());
    }
}
