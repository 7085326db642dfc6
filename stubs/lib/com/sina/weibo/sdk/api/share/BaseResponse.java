/*
 * Stand-in for com.sina.weibo.sdk.api.share.BaseResponse of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). The Weibo app's answer to a request: errCode 0
 * success, 1 cancelled, 2 failed.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
