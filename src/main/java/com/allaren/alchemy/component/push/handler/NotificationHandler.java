/*
 * Shows system notifications for important news, coin news, newsletters and comments. A
 * notification appears only when the user is not actively looking at the app and the relevant
 * switches are on. The JSON content is parsed into a bean, and an Intent back into MainActivity is
 * built with a per-kind type code. The notification is then posted through NotifyHelper; for
 * comments, this happens only after the commenter's avatar load finishes.
 */
package com.allaren.alchemy.component.push.handler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.component.notify.NotifyConfig;
import com.allaren.alchemy.component.notify.NotifyHelper;
import com.allaren.alchemy.component.push.PushMessageType;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.model.entity.NoticeBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.DateUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.ActivityStackManager;
import com.allaren.image.ImageLoader;
import com.allaren.image.option.ImageOptions;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.LoadResult;

/**
 * Description: 通知栏消息推送
 */
public class NotificationHandler implements PushMessageHandler
{

    @WorkerThread
    @Override
    public void handle(@PushMessageType int type, @Nullable String content)
    {
        // 判断程序是否正在前台
        boolean foreground = ActivityStackManager.getInstance().isForeground();
        // These three readings, with the foreground check above, decide whether a notification is
        // shown.
        boolean locked = AndroidUtils.isKeyguardLocked();
        boolean screenOn = AndroidUtils.isScreenOn();

        // 应用在前台、未锁屏且亮屏时不发通知栏消息
        if (!foreground || locked || !screenOn)
        {
            // Switches are read on every message, so changes to the switches take effect
            // immediately.
            boolean mainSwitchOn = SwitchManager.getInstance().isMainSwitchOn();
            boolean commentSwitchOn = SwitchManager.getInstance().isCommentSwitchOn();
            boolean importantNewsSwitchOn = SwitchManager.getInstance().isImportantNewsSwitchOn();
            boolean importantNewsLetterSwitchOn = SwitchManager.getInstance().isImportantNewsLetterSwitchOn();

            switch (type)
            {
                // Types 3 and 5 share the news path. Only type 3 passes true, which adds the 【要闻】
                // prefix.
                case PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS:
                case PushMessageType.MESSAGE_TYPE_COIN_NEWS:
                    if (mainSwitchOn && importantNewsSwitchOn)
                    {
                        showNewsNotification(type == PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS,
                                JSON.parseObject(content, NewsBean.class));
                    }
                    break;

                // Types 4 and 6 share the newsletter path under the newsletter switch.
                case PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS_LETTER:
                case PushMessageType.MESSAGE_TYPE_COIN_NEWS_LETTER:
                    if (mainSwitchOn && importantNewsLetterSwitchOn)
                    {
                        showNewsLetterNotification(type == PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS_LETTER,
                                JSON.parseObject(content, NewsLetterBean.class));
                    }
                    break;

                // Comment notifications need both the main switch and the comment switch on.
                case PushMessageType.MESSAGE_TYPE_COMMENT:
                    if (mainSwitchOn && commentSwitchOn)
                    {
                        showCommentNotification(JSON.parseObject(content, NoticeBean.class));
                    }
                    break;
            }
        }

    }

    @Override
    public boolean accepts(@PushMessageType int type)
    {
        // Exactly five types are accepted, so types 1 and 2 never reach this handler.
        return type == PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS
                || type == PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS_LETTER
                || type == PushMessageType.MESSAGE_TYPE_COIN_NEWS
                || type == PushMessageType.MESSAGE_TYPE_COIN_NEWS_LETTER
                || type == PushMessageType.MESSAGE_TYPE_COMMENT;
    }

    private void showCommentNotification(NoticeBean notice)
    {
        User user = notice.getUser();
        // A comment without a user shows no notification, since the title and avatar both come
        // from the user.
        if (user == null)
        {
            return;
        }

        String title = String.format("%s评论了你", user.getNick());
        // 构建 Intent
        Intent intent = new Intent(App.appContext, MainActivity.class);
        // These flags reuse a running MainActivity instead of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("initFragmentIndex", 4);
        intent.putExtra("KEY_ACTIVITY_FROM", "FROM_NOTIFY");
        // 携带的数据
        intent.putExtra("android.intent.extra.Type", 97);

        // Declared final so the load listener below can add the large icon and build later.
        final NotifyConfig.NotifyConfigBuilder builder = NotifyConfig.builder();
        builder.setChannelName("评论通知")
                .setSmallIcon(R.drawable.ic_notification)
                .setTitle(title)
                .setActionIntent(intent)
                .setCreateTime(DateUtils.currentTime())
                ;

        // The avatar URL is requested at 38dp square.
        final String url = StringUtils.buildMediaUrl(user.getImgMedia(), AndroidUtils.dpToPx(38.0F), AndroidUtils.dpToPx(38.0F), true);
        ImageLoader loader = ImageLoader.with(App.appContext);

        // The notification is posted once, when the load completes, fails or is cancelled; on
        // failure it has no large icon. onStarted does nothing.
        loader.load(url, new LoadListener()
        {
            private void showNotification(Bitmap bitmap)
            {
                // A recycled bitmap cannot be drawn, so it is dropped in favor of no icon.
                if (bitmap != null && bitmap.isRecycled())
                {
                    bitmap = null;
                }

                builder.setLargeIcon(bitmap);
                NotifyHelper helper = new NotifyHelper(App.appContext, builder.build());
                helper.show();
            }

            @Override
            public void onCompleted(LoadResult result)
            {
                showNotification(result.getBitmap());
            }

            @Override
            public void onError(ErrorCause error)
            {
                showNotification(null);
            }

            @Override
            public void onCanceled(CancelCause failure)
            {
                showNotification(null);
            }

            @Override
            public void onStarted()
            {

            }
        }).options(ImageOptions.defaultOptions()).commit();
    }

    private void showNewsLetterNotification(boolean importantNews, NewsLetterBean newsletter)
    {
        // A null bean or empty title shows nothing.
        if (newsletter == null || TextUtils.isEmpty(newsletter.getTitle()))
        {
            return;
        }

        String title = newsletter.getTitle();
        // Titles longer than 50 characters keep their first 49 plus "...". A 60-character title
        // becomes 52 characters; one of exactly 50 stays whole.
        String body = title.length() > 50 ? title.substring(0, 49) + "..." : title;

        // 构建 Intent
        Intent intent = new Intent(App.appContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("initFragmentIndex", 4);
        intent.putExtra("KEY_ACTIVITY_FROM", "FROM_NOTIFY");
        // 携带的数据
        intent.putExtra("android.intent.extra.Type", 98);

        NotifyConfig.NotifyConfigBuilder notifyBuilder = NotifyConfig.builder();
        notifyBuilder.setTitle("【快讯】")
                .setChannelName("快讯")
                .setBody(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setActionIntent(intent)
                .setCreateTime(DateUtils.currentTime());
        NotifyHelper helper = new NotifyHelper(App.appContext, notifyBuilder.build());
        helper.show();
    }

    private void showNewsNotification(boolean importantNews, NewsBean news)
    {
        // News must have a non-empty title, even though the body text comes from its content.
        if (news == null || TextUtils.isEmpty(news.getTitle()))
        {
            return;
        }

        // The news content becomes the body and is cut the same way as newsletter titles.
        String title = news.getContent();
        if (title != null && title.length() > 50)
        {
            title = title.substring(0, 49) + "...";
        }
        String body = news.getTitle();
        String preTitle = importantNews ? "【要闻】" : "";

        // With no content, the body falls back to the news title and the header is just the
        // prefix, e.g. "【要闻】" for important news. Otherwise the header is the prefix followed by
        // the title.
        if (TextUtils.isEmpty(title))
        {
            title = body;
        }
        else
        {
            // 如果内容存在，那么标题就把 body 用上
            preTitle += body;
        }

        // 构建 Intent
        Intent intent = new Intent(App.appContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("initFragmentIndex", 4);
        intent.putExtra("KEY_ACTIVITY_FROM", "FROM_NOTIFY");

        // 携带的数据
        intent.putExtra("android.intent.extra.Type", 99);

        // The whole bean travels as an extra, so NewsBean must be Serializable or Parcelable for
        // this putExtra overload.
        intent.putExtra("android.intent.extra.data", news);

        NotifyConfig.NotifyConfigBuilder notifyBuilder = NotifyConfig.builder();
        notifyBuilder.setTitle(preTitle)
                .setChannelName("新闻")
                .setSmallIcon(R.drawable.ic_notification)
                .setBody(title)
                .setActionIntent(intent)
                .setCreateTime(DateUtils.currentTime());

        NotifyHelper helper = new NotifyHelper(App.appContext, notifyBuilder.build());
        helper.show();
    }
}
