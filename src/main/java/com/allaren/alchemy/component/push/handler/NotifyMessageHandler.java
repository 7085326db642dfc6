package com.allaren.alchemy.component.push.handler;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.business.login.RegisterForgotActivity;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.main.SplashActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.business.notify.ImportantNewsNotifyActivity;
import com.allaren.alchemy.business.search.SearchActivity;
import com.allaren.alchemy.component.push.PushMessageType;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NoticeBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.widget.dialog.ConfirmTitleDialog;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.thread.ThreadUtils;

/**
 * Description: 通知弹窗
 */
public class NotifyMessageHandler implements PushMessageHandler
{
    private boolean showing;

    @WorkerThread
    @Override
    public void handle(@PushMessageType int type, @Nullable String content)
    {
        boolean foreground = ActivityStackManager.getInstance().isForeground();
        boolean locked = AndroidUtils.isKeyguardLocked();
        boolean screenOn = AndroidUtils.isScreenOn();
        if (!foreground || locked || !screenOn)
        {
            //不弹
        }
        else
        {
            if (type == PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS)
            {
                // 重要要闻弹窗
                boolean mainSwitchOn = SwitchManager.getInstance().isMainSwitchOn();
                boolean importantNewsSwitchOn = SwitchManager.getInstance().isImportantNewsSwitchOn();

                if (mainSwitchOn && importantNewsSwitchOn)
                {
                    NewsBean newsBean = JSON.parseObject(content, NewsBean.class);
                    ThreadUtils.runOnUiThread(() -> showNewsDialog(newsBean));
                }
            }
            else if (type == PushMessageType.MESSAGE_TYPE_UP)
            {
                // 点赞
                // on the UI thread: the UnreadCountEvent subscribers redraw badges
                ThreadUtils.runOnUiThread(() -> UserSession.updateUnreadCounts(UserSession.getUnreadUpCount() + 1, UserSession.getUnreadCommentsCount(), UserSession.getUnreadPostCount()));
            }
            else if (type == PushMessageType.MESSAGE_TYPE_COMMENT)
            {
                // 评论
                NoticeBean notice = JSON.parseObject(content, NoticeBean.class);

                if (notice != null)
                {
                    int commentUnread = UserSession.getUnreadCommentsCount();
                    int postUnread = UserSession.getUnreadPostCount();
                    if (notice.isNewsCommentType())
                    {
                        commentUnread++;
                    }
                    else if (notice.isPostCommentType())
                    {
                        postUnread++;
                    }
                    final int comments = commentUnread, posts = postUnread;
                    ThreadUtils.runOnUiThread(() -> UserSession.updateUnreadCounts(UserSession.getUnreadUpCount(), comments, posts));
                }
            }
        }
    }

    @Override
    public boolean accepts(@PushMessageType int type)
    {
        return type == PushMessageType.MESSAGE_TYPE_IMPORTANT_NEWS
                || type == PushMessageType.MESSAGE_TYPE_UP
                || type == PushMessageType.MESSAGE_TYPE_COMMENT;
    }

    private void showNewsDialog(NewsBean news)
    {
        if (showing || news == null)
        {
            return;
        }

        Activity activity = ActivityStackManager.getInstance().getCurrentActivity();

        if (activity == null || activity.isFinishing() || activity.isDestroyed())
        {
            return;
        }

        if (activity instanceof SplashActivity || activity instanceof LoginActivity
                || activity instanceof RegisterForgotActivity
                || activity instanceof ImportantNewsNotifyActivity
                || activity instanceof SearchActivity)
        {
            // 启动页，登录注册页面都不能展示推送的新闻
            // 全局搜索页面也不展示推送的新闻
            return;
        }

        if (activity instanceof MainActivity && MainActivity.currentFragmentIndex == 0)
        {
            // 主页第一个 Tab 不弹窗
            return;
        }

        showing = true;

        ConfirmTitleDialog titleDialog = new ConfirmTitleDialog(activity, news.getTitle(), "要闻")
        {
            @Override
            public void dismiss()
            {
                super.dismiss();
                showing = false;
            }

            @Override
            protected void onConfirmClicked()
            {
                super.onConfirmClicked();
                NewsDetailActivity.start(ActivityStackManager.getInstance().getTopActivity(), news);
            }
        };

        titleDialog.setSureTextSelf("查看详情")
                .setCancelTextSelf("关闭")
                .show();

    }
}
