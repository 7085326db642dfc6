/*
 * Stand-in for the share API behind IWeiboShareAPI in the Weibo SDK 3.x (a vendor jar, not
 * served). The Weibo app is never installed here and Weibo's web share cannot be reached: app
 * requests are refused, a web request ends in the listener's onWeiboException, and only a
 * response already in an intent is handed on.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboShareAPIImpl implements IWeiboShareAPI {

    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private final String appKey;
    private boolean registered;

    WeiboShareAPIImpl(Context context, String appKey) {
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = appKey != null && !appKey.isEmpty();
        return registered;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return false;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return false;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return -1;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        return false;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
        if (activity == null || request == null || !request.checkArgs()) {
            return false;
        }
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo web share is not reachable"));
        }
        return false;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
        response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
