/*
 * Builds a Bundle of share parameters from a ShareBuilder and hands it to the Tencent SDK, with
 * results reported to a ShareListener. share first rejects share types other than web page, text
 * and image. It then picks one of two request shapes by platform: platforms other than QQ and
 * QZONE go through shareToQzone, while QQ and QZONE go through shareToQQ. QqListener turns the
 * SDK's IUiListener callbacks into ShareListener calls, tagged with the platform captured when the
 * request was sent. The hosting activity must forward onActivityResult here so the result reaches
 * the SDK's UIListenerManager.
 */
package com.allaren.alchemy.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.SharePlatform;
import com.allaren.alchemy.component.share.ShareType;
import com.allaren.alchemy.component.share.image.ShareImage;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.FileUtils;
import com.tencent.connect.common.UIListenerManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class QqShareHandler extends ShareHandler
{

    /**
     * Created once in the constructor from the application context and used by every share call on
     * this handler.
     */
    Tencent tencent;

    /**
     * Package-private, so instances come from ShareHandlerFactory in this package.
     */
    QqShareHandler(Activity activity)
    {
        super(activity);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    @Override
    public void share(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {
        SharePlatform platform = shareBuilder.getPlatform();
        ShareType type = shareBuilder.getShareType();

        // Any other share type fails at once with an IllegalStateException, and no SDK call is
        // made.
        if ((type != ShareType.SHARE_TYPE_WEB_PAGER && type != ShareType.SHARE_TYPE_TEXT && type != ShareType.SHARE_TYPE_IMAGE))
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("参数有误"));
            return;
        }

        if (tencent == null)
        {
            return;
        }
        Bundle bundle = new Bundle();

        String shareUrl = shareBuilder.getUrl();

        // This branch uses shareToQzone. Non-image shares put imageUrl as a one-element list,
        // while image shares put it as a single string.
        if (platform != SharePlatform.QQ && platform != SharePlatform.QZONE)
        {
            if (type != ShareType.SHARE_TYPE_IMAGE)
            {
                bundle.putInt("req_type", 1);
                bundle.putString("title", shareBuilder.getTitle());
                bundle.putString("summary", shareBuilder.getSummary());
                bundle.putString("targetUrl", shareUrl);

                ShareImage shareImage = shareBuilder.getImage();

                // The list is put whether or not an image URL exists, so the imageUrl key is
                // always present for non-image shares on this path.
                if (shareImage != null && shareImage.getImageUrl() != null)
                {
                    bundle.putStringArrayList("imageUrl", AndroidUtils.asList(shareImage.getImageUrl()));
                } else
                {
                    bundle.putStringArrayList("imageUrl", AndroidUtils.asList("http://"));
                }

            } else
            {
                bundle.putInt("req_type", 1);
                bundle.putString("title", shareBuilder.getTitle());
                bundle.putString("title", " ");
                bundle.putString("targetUrl", "http://");

                ShareImage shareImage = shareBuilder.getImage();

                // A non-empty local file wins over the remote URL. If the file is empty and there
                // is no URL, neither image key is set.
                if (shareImage != null)
                {
                    File shareImageFile = shareImage.getImageFile();

                    if (!FileUtils.isEmptyFile(shareImageFile))
                    {
                        bundle.putString("imageLocalUrl", shareImageFile.getAbsolutePath());
                    } else if (shareImage.getImageUrl() != null)
                    {
                        bundle.putString("imageUrl", shareImage.getImageUrl());
                    }
                }
            }

            bundle.putString("appName", activity.getString(R.string.app_name));
            // The builder's activity, not the handler's, launches the SDK screen. The listener
            // keeps the callback and platform for the answer.
            tencent.shareToQzone(shareBuilder.getActivity(), bundle, new QqListener(callback, platform));

        } else
        {
            // QQ and QZone use the same request; QZone additionally sets cflag
            if (type != ShareType.SHARE_TYPE_IMAGE)
            {
                bundle.putInt("req_type", 1);
                bundle.putString("title", shareBuilder.getTitle());
                bundle.putString("summary", shareBuilder.getSummary());
                bundle.putString("targetUrl", shareUrl);

            } else
            {
                // Image shares to QQ carry only a title and req_type 5, leaving summary and
                // targetUrl unset.
                bundle.putString("title", shareBuilder.getTitle());
                bundle.putInt("req_type", 5);
            }

            // The same file-then-URL choice as in the other branch, applied here to every allowed
            // share type.
            ShareImage shareImage = shareBuilder.getImage();

            if (shareImage != null)
            {
                File shareImageFile = shareImage.getImageFile();

                if (!FileUtils.isEmptyFile(shareImageFile))
                {
                    bundle.putString("imageLocalUrl", shareImageFile.getAbsolutePath());
                } else if (shareImage.getImageUrl() != null)
                {
                    bundle.putString("imageUrl", shareImage.getImageUrl());
                }
            }

            if (platform == SharePlatform.QZONE)
            {
                bundle.putInt("cflag", 1);
            }

            bundle.putString("appName", activity.getResources().getString(R.string.app_name));
            tencent.shareToQQ(shareBuilder.getActivity(), bundle, new QqListener(callback, platform));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Must be called from the hosting activity's onActivityResult. The result is handed to the
        // SDK's UIListenerManager rather than handled here.
        UIListenerManager.getInstance().onActivityResult(requestCode, resultCode, data, null);
    }

    /**
     * Static nested class, so it holds no reference to the handler or its activity, only the
     * callback and platform.
     */
    private static class QqListener implements IUiListener
    {

        ShareListener callback;
        SharePlatform platform;

        public QqListener(ShareListener callback, SharePlatform platform)
        {
            this.callback = callback;
            this.platform = platform;
        }

        @Override
        public void onComplete(Object o)
        {
            // Each of the three callbacks checks for null, so a listener built with a null
            // ShareListener drops the result.
            if (callback != null)
            {
                callback.onShareSuccess(platform);
            }
        }

        @Override
        public void onError(UiError uiError)
        {
            if (callback != null)
            {
                // Only the SDK's errorMessage is passed on, as the message of a plain Throwable.
                callback.onShareFailure(platform, new Throwable(uiError.errorMessage));
            }
        }

        @Override
        public void onCancel()
        {
            if (callback != null)
            {
                callback.onShareCancel(platform);
            }
        }

    }

}
