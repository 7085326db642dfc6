/*
 * Stand-in for com.sina.weibo.sdk.api.TextObject of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). Text to share, at most 1024 characters.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    private static final int MAX_LENGTH = 1024;

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && !text.isEmpty() && text.length() <= MAX_LENGTH;
    }
}
