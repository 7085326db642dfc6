/*
 * Sends a WeChat share request through the WeChat OpenSDK, building one media object by share
 * type: a web page URL, the title and summary as text, or a local image file. Problems found
 * before sending are reported to the listener, but this class passes no later result to it. WEIXIN
 * goes to the chat scene and any other platform to the timeline. A thumbnail is attached when one
 * is available and is compressed when either side exceeds 300.
 */
package com.allaren.alchemy.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.SharePlatform;
import com.allaren.alchemy.component.share.ShareType;
import com.allaren.alchemy.component.share.image.ShareImage;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinShareHandler extends ShareHandler
{

    private IWXAPI wxApi;

    WeixinShareHandler(Activity activity)
    {
        super(activity);
        // Created and registered once per handler, with the same app id in both calls.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void share(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback)
    {
        if (!isWxInstalled())
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("你还没有安装微信"));
            return;
        }

        if (!isWxApiSupported())
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("你的微信版本不支持分享"));
            return;

        }

        ShareType type = shareBuilder.getShareType();
        ShareImage shareImage = shareBuilder.getImage();

        WXMediaMessage.IMediaObject mediaObject = null;
        Bitmap thumb = null;


        // Web page and text shares use the image's bitmap only as the thumbnail.
        if (type == ShareType.SHARE_TYPE_WEB_PAGER)
        {
            mediaObject = new WXWebpageObject();
            ((WXWebpageObject) mediaObject).webpageUrl = shareBuilder.getUrl();
            if (shareImage != null)
            {
                thumb = shareImage.getBitmap();
            }

        } else if (type == ShareType.SHARE_TYPE_TEXT)
        {
            mediaObject = new WXTextObject();
            ((WXTextObject) mediaObject).text = shareBuilder.getTitle() + shareBuilder.getSummary();
            if (shareImage != null)
            {
                thumb = shareImage.getBitmap();
            }

        } else if (type == ShareType.SHARE_TYPE_IMAGE)
        {
            // Image shares need a file. The thumbnail is decoded from that same path, sampled
            // toward 100 by 100. A missing file or a failed checkArgs ends the share with a
            // failure.
            if (shareImage != null && shareImage.getImageFile() != null)
            {
                mediaObject = new WXImageObject();
                ((WXImageObject) mediaObject).imagePath = shareImage.getImageFile().getAbsolutePath();

                thumb = BitmapUtils.decodeSampledBitmap(((WXImageObject) mediaObject).imagePath, 100, 100);
            }

            if (mediaObject == null || !mediaObject.checkArgs())
            {
                callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("分享图片失败"));
                return;
            }
        }

        // Reached only by share types other than the three handled above.
        if (mediaObject == null)
        {
            callback.onShareFailure(shareBuilder.getPlatform(), new IllegalStateException("参数有误"));
            return;
        }


        WXMediaMessage wxMsg = new WXMediaMessage();

        // Prefixing "" turns a null title or summary into the string "null" rather than leaving
        // the field null.
        wxMsg.title = "" + shareBuilder.getTitle();
        wxMsg.mediaObject = mediaObject;
        wxMsg.description = "" + shareBuilder.getSummary();

        if (thumb != null)
        {
            // Thumbs above 300 in either side are compressed, through a cache file keyed by
            // the bitmap's toString. For example, 400x200 is compressed too.
            if (thumb.getHeight() > 300 || thumb.getWidth() > 300)
            {
                wxMsg.setThumbImage(BitmapUtils.compressThumbnail(thumb, CacheUtils.getCacheFile(activity, thumb.toString()), 300f));
            } else
            {
                wxMsg.setThumbImage(thumb);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMsg;
        // WEIXIN maps to the chat scene, and every other platform, WEIXIN_CIRCLE included, maps to
        // the timeline scene.
        req.scene = shareBuilder.getPlatform() == SharePlatform.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // A request that fails checkArgs is not sent, and the listener is not called.
        if (req.checkArgs())
        {
            wxApi.sendReq(req);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    public boolean isWxInstalled()
    {
        return wxApi.isWXAppInstalled();
    }

    public boolean isWxApiSupported()
    {
        // Supported when the app's reported API level is at least the SDK's MIN_SDK_INT.
        return wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
    }

}
