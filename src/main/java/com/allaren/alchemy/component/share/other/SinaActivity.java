/*
 * Receives the result of a Weibo share and reports it to a listener kept in a static field, which
 * callers set with setCallback before starting the share. onCreate builds and registers the SDK's
 * share API, then passes the launching intent to handleWeiboResponse. onNewIntent passes any later
 * intent the same way. handleWeiboResponse calls back onResponse, which shows a toast, notifies
 * the listener and then finishes the activity.
 */
package com.allaren.alchemy.component.share.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.SharePlatform;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class SinaActivity extends FragmentActivity implements IWeiboHandler.Response
{

    /**
     * Shared by all instances; onDestroy clears it whatever listener it holds, so a registration
     * lasts only through one activity lifetime.
     */
    static ShareListener callback;

    private IWeiboShareAPI shareApi;

    public static void setCallback(ShareListener callback)
    {
        SinaActivity.callback = callback;
    }

    public static void clearCallback(ShareListener callback)
    {
        // Clears only when the same listener is still registered, so removing an old listener
        // cannot drop a newer one.
        if (SinaActivity.callback == callback)
        {
            SinaActivity.callback = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
        shareApi.registerApp();
        shareApi.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        callback = null;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response being handled.
        setIntent(intent);
        shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse)
    {
        if (baseResponse != null)
        {
            // Codes 0, 1 and 2 map to success, cancel and failure; any other code only finishes
            // the activity.
            switch (baseResponse.errCode)
            {
                // 成功
                case 0:
                    ToastUtil.show("分享成功");
                    if (callback != null)
                    {
                        callback.onShareSuccess(SharePlatform.SINA);
                    }
                    break;
                // 取消
                case 1:
                    ToastUtil.show("分享取消");
                    if (callback != null)
                    {
                        callback.onShareCancel(SharePlatform.SINA);
                    }
                    break;
                // 失败
                case 2:
                    ToastUtil.show("分享失败" + "Error Message: " + baseResponse.errMsg, 500);
                    if (callback != null)
                    {
                        callback.onShareFailure(SharePlatform.SINA, new Throwable(baseResponse.errMsg));
                    }
                    break;
            }
        }
        // Runs for null responses and unknown codes too, so every response closes the activity.
        finish();
    }
}
