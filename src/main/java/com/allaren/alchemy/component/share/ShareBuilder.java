/*
 * Collects share content and a target platform through chained setters, then share() picks a
 * ShareHandler for the platform and hands it the builder and a listener. The handler reads the
 * content back through the getters, and getShareType classifies it by checking url, then text,
 * then image. The created handler is kept so that onActivityResult, called by the hosting activity
 * after share(), can forward results to it; results that arrive before share() are dropped.
 */
package com.allaren.alchemy.component.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.allaren.alchemy.component.share.handler.ShareHandler;
import com.allaren.alchemy.component.share.image.ShareImage;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.Logger;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.ui.BaseActivity;

public class ShareBuilder {

    private Activity activity;
    private String title;
    private String text;
    private ShareImage image;
    private String url;
    private ShareListener listener;
    private SharePlatform platform;
    private ShareHandler handler;

    /**
     * Fallback used by share() when no listener is set; it shows a toast for each outcome. share()
     * also stores it in the builder, so getListener returns it afterwards.
     */
    private static ShareListener DEFAULT_LISTENER = new ShareListener() {
        @Override
        public void onShareSuccess(SharePlatform platform) {
            Logger.d("分享成功啦");
            ToastUtil.show("分享成功");
        }

        @Override
        public void onShareFailure(SharePlatform platform, Throwable e) {
            Logger.e(e, "分享失败啦");
            ToastUtil.showError(e.getMessage());
        }

        @Override
        public void onShareCancel(SharePlatform platform) {
            ToastUtil.showError("取消分享");
            Logger.d("分享取消了");
        }
    };

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ShareBuilder setImage(ShareImage image) {
        this.image = image;
        return this;
    }

    public ShareBuilder setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareBuilder setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The summary is the value set by setText.
     */
    public String getSummary() {
        return text;
    }

    public ShareImage getImage() {
        return image;
    }

    public ShareListener getListener() {
        return listener;
    }

    public SharePlatform getPlatform() {
        return platform;
    }

    /**
     * Checks run in priority order, so a builder with both a url and an image is a web page share.
     * Text counts only when non-empty, yet the last branch still returns TEXT: title "Hi" with
     * null text, url and image gives TEXT. Only a null title and null text with no url or image
     * give NONE.
     */
    public ShareType getShareType() {
        if (!TextUtils.isEmpty(url)) {
            return ShareType.SHARE_TYPE_WEB_PAGER;
        } else if (!TextUtils.isEmpty(text)) {
            return ShareType.SHARE_TYPE_TEXT;
        } else if (image != null) {
            return ShareType.SHARE_TYPE_IMAGE;
        } else if (title == null && text == null) {
            return ShareType.SHARE_TYPE_NONE;
        } else {
            return ShareType.SHARE_TYPE_TEXT;
        }
    }

    public void share() {

        ShareListener listener = getListener();
        if (listener == null) {
            setListener(DEFAULT_LISTENER);
            listener = DEFAULT_LISTENER;
        }

        // A missing platform or activity is only logged, and the listener gets no callback.
        if (getPlatform() == null) {
            ErrorLog.log("分享未设置平台信息");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            ErrorLog.log("activity不能为空");
            return;
        } else if (activity instanceof BaseActivity && activity.isDestroyed()) {
            listener.onShareFailure(getPlatform(), new IllegalArgumentException("activity已经销毁了"));
            return;
        }

        // Each call creates a new handler, which replaces the previous one as the target of
        // onActivityResult.
        handler = ShareHandler.ShareHandlerFactory.create(activity, getPlatform());
        handler.share(this, listener);
    }

}
