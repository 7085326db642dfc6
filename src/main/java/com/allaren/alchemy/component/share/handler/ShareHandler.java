/*
 * Defines what each share platform handler provides: share and an onActivityResult hook. It also
 * holds a factory that maps a SharePlatform to its handler. Every handler keeps the Activity it
 * was constructed with in a protected field.
 */
package com.allaren.alchemy.component.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.allaren.alchemy.component.share.ShareBuilder;
import com.allaren.alchemy.component.share.ShareListener;
import com.allaren.alchemy.component.share.SharePlatform;

public abstract class ShareHandler
{

    protected Activity activity;

    public ShareHandler(Activity activity)
    {
        this.activity = activity;
    }

    public abstract void share(@NonNull ShareBuilder shareBuilder, @NonNull ShareListener callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public static class ShareHandlerFactory
    {

        /**
         * QQ and QZONE share one handler class, as do WEIXIN and WEIXIN_CIRCLE, and each handler
         * tells them apart from the builder's platform. Any platform not listed returns null. A
         * null platform throws NullPointerException at the switch.
         */
        public static ShareHandler create(Activity activity, SharePlatform platform)
        {
            ShareHandler shareHandler = null;

            switch (platform)
            {
                case QQ:
                case QZONE:
                    shareHandler = new QqShareHandler(activity);
                    break;

                case WEIXIN:
                case WEIXIN_CIRCLE:
                    shareHandler = new WeixinShareHandler(activity);
                    break;

                case SMS:
                    shareHandler = new SmsShareHandler(activity);
                    break;

                case SINA:
                    shareHandler = new SinaShareHandler(activity);
                    break;

                case SYSTEM:
                    shareHandler = new SystemShareHandler(activity);
                    break;
            }

            return shareHandler;
        }

    }

}
