/*
 * Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). The app's key, redirect URL and scope for
 * Weibo's OAuth.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context.getPackageName();
    }
}
