/*
 * Shares to Weibo through the Weibo SDK, and share chooses among three paths. When the Weibo app
 * is missing, it sends a multi-message request with AuthInfo and the stored access token. When the
 * installed app does not support the share API, it reports failure at once. Otherwise the client's
 * supported API level picks a multi-message or single-message request. The handler is itself a
 * ShareListener registered with SinaActivity, so results arrive through its three result methods,
 * which forward to the caller and unregister. SinaTokenStore keeps the OAuth token in
 * SharedPreferences between shares.
 */
package com.allaren.alchemy.component.share.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.SharePlatform;
import com.allaren.alchemy.component.share.ShareType;
import com.allaren.alchemy.component.share.image.ShareImage;
import com.allaren.alchemy.component.share.other.SinaActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaShareHandler extends ShareHandler implements ShareListener
{

    private IWeiboShareAPI weiboApi;
    /**
     * The caller's listener for the latest share, overwritten by each share that sends or is about
     * to send a request.
     */
    private ShareListener callback;

    public SinaShareHandler(Activity activity)
    {
        super(activity);

        // registerApp runs once here, before any share uses weiboApi.
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
        weiboApi.registerApp();
    }

    /**
     * 当前应用的APP_KEY
     */
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * REDIRECT_URL and SCOPE only feed the AuthInfo built on the no-app path.
     */
    private static final String REDIRECT_URL = "http://share.example";
    private static final String SCOPE =
            "email," +
                    "direct_messages_read," +
                    "direct_messages_write," +
                    "friendships_groups_read," +
                    "friendships_groups_write," +
                    "statuses_to_me_read," +
                    "follow_app_official_microblog," +
                    "invitation_write";

    @Override
    public void share(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {
        if (!isWeiboAppInstalled())
        {
            AuthInfo authInfo = new AuthInfo(shareBuilder.getActivity(), APP_KEY, REDIRECT_URL, SCOPE);
            // For a non-null context, loadToken returns a token object even when nothing was
            // saved, and its token is then an empty string.
            Oauth2AccessToken accessToken = SinaTokenStore.loadToken(shareBuilder.getActivity().getApplicationContext());
            // Registered before sending, as the auth listener may answer within sendRequest.
            this.callback = callback;
            SinaActivity.setCallback(this);
            // On a failed message check, shareWithAuth has already reported failure and returns
            // false, so the registration made just above is undone.
            if (!shareWithAuth(shareBuilder, callback, authInfo, accessToken != null ? accessToken.getToken() : ""))
            {
                SinaActivity.clearCallback(this);
            }
            return;
        } else if (!isWeiboApiSupported())
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("你的微博版本不支持分享"));
            return;
        }

        // Clients at API level 10351 or later take multi-message requests
        boolean isShared = weiboApi.getWeiboAppSupportAPI() >= 10351 ? shareMultiMessage(shareBuilder, callback) : shareSingleMessage(shareBuilder, callback);
        // Only a request that was actually sent registers this handler. A failed check has already
        // called the caller's listener directly.
        if (isShared)
        {
            this.callback = callback;
            SinaActivity.setCallback(this);
        }
    }

    /**
     * Builds one WeiboMultiMessage whose text is title, summary and URL joined by spaces; for
     * example, "A", "B" and "u" give "A B u". With both authInfo and token set, the request
     * carries an auth listener; otherwise it is sent plainly. Returns false only when the message
     * fails checkArgs.
     */
    private boolean shareWithAuth(final ShareBuilder shareBuilder, ShareListener callback, AuthInfo authInfo, String token)
    {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = shareBuilder.getTitle() + " " + shareBuilder.getSummary() + " " + shareBuilder.getUrl();
        weiboMessage.textObject = textObject;

        ShareImage shareImage = shareBuilder.getImage();

        // A bitmap takes priority over the image file. An image object that fails checkArgs is
        // dropped, leaving a text-only message.
        Bitmap bitmap = null;
        if (shareImage != null)
        {
            bitmap = shareImage.getBitmap();
        }

        ImageObject imageObj = new ImageObject();
        if (bitmap != null)
        {
            imageObj.setImageObject(bitmap);
        } else if (shareImage != null && shareImage.getImageFile() != null)
        {
            imageObj.imagePath = shareImage.getImageFile().getAbsolutePath();
        }
        if (imageObj.checkArgs())
        {
            weiboMessage.imageObject = imageObj;
        }

        if (!weiboMessage.checkArgs())
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("分享失败"));
            return false;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        boolean isShared = true;

        if (authInfo != null && token != null)
        {
            // Auth errors and cancels go through this handler's own ShareListener methods, so the
            // caller is told and SinaActivity is unregistered. onComplete only stores the new
            // token and reports nothing.
            weiboApi.sendRequest(activity, request, authInfo, token, new WeiboAuthListener()
            {
                @Override
                public void onComplete(Bundle bundle)
                {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    SinaTokenStore.saveToken(activity.getApplicationContext(), newToken);
                }

                @Override
                public void onWeiboException(WeiboException e)
                {
                    SinaShareHandler.this.onShareFailure(shareBuilder.getPlatform(), e);
                }

                @Override
                public void onCancel()
                {
                    SinaShareHandler.this.onShareCancel(shareBuilder.getPlatform());
                }
            });
        } else
        {
            weiboApi.sendRequest(activity, request);
        }

        return isShared;
    }

    private boolean shareMultiMessage(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {
        // Same message building as the no-app path, but with no AuthInfo or token, so the request
        // is sent without an auth listener.
        return shareWithAuth(shareBuilder, callback, null, null);
    }

    /**
     * Older clients take one media object: text for text and web page shares, an image for image
     * shares. Other share types leave mediaObject unset before the checkArgs call.
     */
    private boolean shareSingleMessage(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {
        WeiboMessage weiboMessage = new WeiboMessage();
        ShareType type = shareBuilder.getShareType();

        if (type == ShareType.SHARE_TYPE_TEXT || type == ShareType.SHARE_TYPE_WEB_PAGER)
        {
            TextObject textObject = new TextObject();
            textObject.text = shareBuilder.getTitle() + " " + shareBuilder.getSummary() + " " + shareBuilder.getUrl();
            weiboMessage.mediaObject = textObject;
        } else if (type == ShareType.SHARE_TYPE_IMAGE)
        {
            ShareImage shareImage = shareBuilder.getImage();

            Bitmap bitmap = null;
            if (shareImage != null)
            {
                bitmap = shareImage.getBitmap();
            }

            ImageObject imageObj = new ImageObject();
            if (bitmap != null)
            {
                imageObj.setImageObject(bitmap);
            } else if (shareImage != null && shareImage.getImageFile() != null)
            {
                imageObj.imagePath = shareImage.getImageFile().getAbsolutePath();
            }
            if (imageObj.checkArgs())
            {
                // An image that fails its own checkArgs is not attached, so the message check
                // below decides whether the share goes out.
                weiboMessage.mediaObject = imageObj;
            }
        }

        if (!weiboMessage.checkArgs())
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("分享失败"));
            return false;
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        weiboApi.sendRequest(activity, request);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Each result method forwards to the stored listener, if any, and then calls
     * SinaActivity.clearCallback, so the caller sees the result before this handler is removed.
     */
    @Override
    public void onShareSuccess(SharePlatform platform)
    {
        if (callback != null)
        {
            callback.onShareSuccess(platform);
        }

        SinaActivity.clearCallback(this);
    }

    @Override
    public void onShareFailure(SharePlatform platform, Throwable throwable)
    {
        if (callback != null)
        {
            callback.onShareFailure(platform, throwable);
        }

        SinaActivity.clearCallback(this);
    }

    @Override
    public void onShareCancel(SharePlatform platform)
    {
        if (callback != null)
        {
            callback.onShareCancel(platform);
        }

        SinaActivity.clearCallback(this);
    }

    public boolean isWeiboAppInstalled()
    {
        return weiboApi.isWeiboAppInstalled();
    }

    public boolean isWeiboApiSupported()
    {
        return weiboApi.isWeiboAppSupportAPI();
    }

    /**
     * loadToken and saveToken use the same preferences file and the same four keys, so what one
     * writes the other reads.
     */
    private static class SinaTokenStore
    {

        /**
         * Sina Access Token 信息
         */
        private static final String SINA_UID = "uid";
        private static final String SINA_ACCESS_TOKEN = "access_token";
        private static final String SINA_REFRESH_TOKEN = "refresh_token";
        private static final String SINA_EXPIRES_IN = "expires_in";

        public static Oauth2AccessToken loadToken(Context context)
        {
            if (context == null)
            {
                return null;
            }

            Oauth2AccessToken accessToken = new Oauth2AccessToken();
            // Missing values default to empty strings and an expiry of 0.
            SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
            accessToken.setUid(pref.getString(SINA_UID, ""));
            accessToken.setToken(pref.getString(SINA_ACCESS_TOKEN, ""));
            accessToken.setRefreshToken(pref.getString(SINA_REFRESH_TOKEN, ""));
            accessToken.setExpiresTime(pref.getLong(SINA_EXPIRES_IN, 0));
            return accessToken;
        }

        public static void saveToken(Context context, Oauth2AccessToken token)
        {
            // A null context or token leaves the stored values unchanged.
            if (context == null || token == null)
            {
                return;
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND).edit();
            editor.putString(SINA_UID, token.getUid());
            editor.putString(SINA_ACCESS_TOKEN, token.getToken());
            editor.putString(SINA_REFRESH_TOKEN, token.getRefreshToken());
            editor.putLong(SINA_EXPIRES_IN, token.getExpiresTime());
            // commit writes synchronously, so the token is stored before the auth callback
            // returns.
            editor.commit();
        }
    }

}
