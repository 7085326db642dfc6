/*
 * Stand-in for com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    boolean checkArgs() {
        return message != null && message.checkArgs();
    }
}
