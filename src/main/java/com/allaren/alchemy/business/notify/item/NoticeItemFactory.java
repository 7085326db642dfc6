/*
 * Builds and binds recycler rows for notification entries (NoticeBean) and decides what a tap on a
 * row does. The factory claims any NoticeBean and creates NoticeBeanRecyclerItem rows. Each row
 * fills its texts in onSetData and wires its clicks in onConfigViews. Tapping a like notice offers
 * to open the liked source. Tapping a notice that carries a comment opens a menu to open the
 * source, reply or report. Replies and reports go to NewsApi or PostApi, depending on whether the
 * comment is a news comment, and successful replies are broadcast over RxBus together with updated
 * comment counts.
 */
package com.allaren.alchemy.business.notify.item;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.PostCommentActivity;
import com.allaren.alchemy.business.mine.UserCenterActivity;
import com.allaren.alchemy.business.news.NewsDetailActivity;
import com.allaren.alchemy.business.news.widget.PostCommonDialog;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NoticeBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.model.event.CommentChangeEvent;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.widget.dialog.BottomMenuDialog;
import com.allaren.alchemy.widget.dialog.ConfirmDialog;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.widget.font.TextView;

public class NoticeItemFactory extends RecyclerItemFactory
{

    /**
     * Asks for confirmation first; the report request is sent only from onConfirmClicked, so
     * dismissing the dialog sends nothing.
     */
    private void reportComment(BaseActivity activity, @NonNull CommentBean comment)
    {
        new ConfirmDialog(activity, activity.getString(R.string.confirm_report))
        {
            @Override
            protected void onConfirmClicked()
            {
                super.onConfirmClicked();

                // The endpoint is picked by the comment itself, not by the notice type. The
                // subscription is registered on the activity, and the LoadingSubscriber drives the
                // loading state, while onNext only adds the success toast.
                if (comment.isNewsComment())
                {
                    activity.addSubscription(NewsApi.reportComment(comment.getId()).subscribe(new LoadingSubscriber<Void>(activity)
                    {
                        @Override
                        public void onNext(Void aVoid)
                        {
                            super.onNext(aVoid);
                            ToastUtil.show(R.string.str_report_success);
                        }
                    }));
                } else
                {
                    activity.addSubscription(PostApi.reportComment(comment.getId()).subscribe(new LoadingSubscriber<Void>(activity)
                    {
                        @Override
                        public void onNext(Void aVoid)
                        {
                            super.onNext(aVoid);
                            ToastUtil.show(R.string.str_report_success);
                        }
                    }));
                }
            }
        }.show();
    }

    /**
     * A post takes precedence over news when a notice has both. When it has neither, the tap does
     * nothing.
     */
    private static void openSourceContent(Activity activity, NoticeBean item)
    {
        PostBean post = item.getPost();
        NewsBean news = item.getNews();
        if (post != null)
        {
            PostCommentActivity.start(activity, post);
        } else if (news != null)
        {
            NewsDetailActivity.start(activity, news);
        }
    }

    /**
     * Maps a notice type to the verb text shown in tvAction. Several types share one label, and
     * any type not listed falls back to an empty string, so unknown types show a blank action
     * rather than failing.
     */
    private static String getActionText(int type)
    {
        String text;
        switch (type)
        {
            case NoticeBean.TYPE_NEWS_COMMENT:
            case NoticeBean.TYPE_COMMENT_REPLY:
                text = "回复了我的评论";
                break;

            case NoticeBean.TYPE_POST_COMMENT:
                text = "评论我的讨论";
                break;

            case NoticeBean.TYPE_NEWS_LIKE:
            case NoticeBean.TYPE_POST_LIKE:
            case NoticeBean.TYPE_COMMENT_LIKE:
                text = "赞了你";
                break;

            default:
                text = "";
        }

        return text;
    }

    @Override
    public boolean isTarget(Object item)
    {
        // Every NoticeBean is handled by this factory, whatever its type; the per-type differences
        // are resolved inside the row.
        return item instanceof NoticeBean;
    }

    @Override
    public int getItemType()
    {
        // Fixed view type id returned for every notice row.
        return 200;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    {
        return createNoticeItem(parent);
    }

    /**
     * Public so callers can get the concrete row type without a cast; createRecyclerItem simply
     * delegates here.
     */
    public NoticeBeanRecyclerItem createNoticeItem(ViewGroup parent)
    {
        return new NoticeBeanRecyclerItem(R.layout.item_notice, parent);
    }

    public class NoticeBeanRecyclerItem extends RecyclerItem<NoticeBean>
    {

        @BindView(R.id.iv_head)
        AdoreImageView ivHead;
        @BindView(R.id.tv_nick)
        TextView tvNick;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.tv_info)
        TextView tvInfo;
        @BindView(R.id.tv_action)
        TextView tvAction;

        // Unsent reply text, kept when the reply dialog is cancelled
        String replyDraft;

        /**
         * The layout passed in must contain every id bound below, otherwise binding in onFindViews
         * throws.
         */
        public NoticeBeanRecyclerItem(int layout, ViewGroup parent)
        {
            super(layout, parent);
        }

        private void showViewOriginalMenu(Activity activity)
        {
            // A one-entry menu. The check on index 0 guards against any other value the listener
            // might report.
            new BottomMenuDialog(activity).setItems(new String[]{"查看原文"}).setListener(which ->
                                                                                         {
                                                                                             if (which == 0)
                                                                                             {
                                                                                                 NoticeItemFactory.openSourceContent(activity, getData());
                                                                                             }
                                                                                         }).show();
        }

        private void showCommentMenu(BaseActivity activity)
        {
            // Comment actions require a logged-in user. When the check fails, nothing is shown.
            if (!ValidationUtils.checkLoggedIn())
            {
                return;
            }

            // onItemClick only calls this when getComments() is non-null.
            NoticeBean item = getData();
            CommentBean comments = item.getComments();
            // The title reads "nick: content"; a comment without a user still gets the ": content"
            // part. The switch indices follow the order of the entries in
            // R.array.menu_comment_notice, so reordering that array changes which action each
            // entry triggers.
            new BottomMenuDialog(activity).setItemsRes(R.array.menu_comment_notice)
                    .setTitle((comments.getUser() != null ? comments.getUser().getNick() : "") + ": " + comments.getContent()).setListener(which ->
            {
                switch (which)
                {
                    case 0:
                        NoticeItemFactory.openSourceContent(activity, item);
                        break;

                    case 1:
                        showReplyDialog(activity, item);
                        break;

                    case 2:
                        // Qualified with NoticeItemFactory.this because reportComment is an
                        // instance method of the outer factory, not of this row.
                        NoticeItemFactory.this.reportComment(activity, comments);
                        break;
                }
            }).show();
        }

        private void showReplyDialog(BaseActivity activity, @NonNull NoticeBean item)
        {
            // The hint names the notice's sender. The text is pre-filled with any draft saved by
            // an earlier cancel, for example a half-typed reply restored when the dialog is
            // reopened on the same row.
            PostCommonDialog commonDialog = new PostCommonDialog(activity).setHint(activity.getString(R.string.str_reply_comment, item.getUser() != null ? item.getUser().getNick() : ""))
                    .setText(replyDraft);
            commonDialog.setSendListener((dialog, content) ->
                                         {
                                             // The dialog closes as soon as send is pressed,
                                             // before the request finishes.
                                             dialog.dismiss();

                                             // Mutates the notice's own CommentBean so the reply
                                             // request carries the id of its source. As in
                                             // openSourceContent, a post id wins over a news id
                                             // when both exist.
                                             CommentBean comments = item.getComments();
                                             if (item.getPost() != null)
                                             {
                                                 comments.setPostId(item.getPost().getId());
                                             } else if (item.getNews() != null)
                                             {
                                                 comments.setNewsId(item.getNews().getId());
                                             }

                                             if (comments.isNewsComment())
                                             {
                                                 // On success the new comment is posted as a
                                                 // CommentChangeEvent tagged with this factory's
                                                 // hashCode, so listeners can tell which source
                                                 // raised it. The news comment count is incremented
                                                 // locally and re-broadcast, so other screens showing
                                                 // that news can update without reloading.
                                                 activity.addSubscription(NewsApi.replyComment(comments, content).subscribe(new LoadingSubscriber<CommentResponse>(activity)
                                                 {
                                                     @Override
                                                     public void onNext(CommentResponse o)
                                                     {
                                                         super.onNext(o);

                                                         dialog.dismiss();

                                                         RxBus.getInstance().post(new CommentChangeEvent(o.getComments(), NoticeItemFactory.this.hashCode(), 2));

                                                         NewsBean news = item.getNews();
                                                         if (news != null)
                                                         {
                                                             news.setCommentsCount(news.getCommentsCount() + 1);
                                                             RxBus.getInstance().post(new NewsEvent(news));
                                                         }

                                                         ToastUtil.show("回复成功");
                                                     }
                                                 }));
                                             } else
                                             {
                                                 activity.addSubscription(PostApi.replyComment(comments, content).subscribe(new LoadingSubscriber<CommentResponse>(activity)
                                                 {
                                                     @Override
                                                     public void onNext(CommentResponse o)
                                                     {
                                                         super.onNext(o);

                                                         dialog.dismiss();

                                                         RxBus.getInstance().post(new CommentChangeEvent(o.getComments(), NoticeItemFactory.this.hashCode(), 2));

                                                         // Mirrors the news branch for posts: the count is
                                                         // bumped by one, and a PostChangeEvent carrying this
                                                         // factory's hashCode is posted.
                                                         PostBean post = item.getPost();
                                                         if (post != null)
                                                         {
                                                             post.setCommentCount(post.getCommentCount() + 1);
                                                             RxBus.getInstance().post(new PostChangeEvent(post, 1, NoticeItemFactory.this.hashCode()));
                                                         }

                                                         ToastUtil.show("回复成功");
                                                     }
                                                 }));
                                             }

                                             // Runs right after the request is subscribed, not in
                                             // onNext, so the draft is discarded whether or not
                                             // the reply later succeeds.
                                             replyDraft = null;
                                         });
            // Cancelling stores the typed text in replyDraft, and the next showReplyDialog call on
            // this row pre-fills it. The draft lives on the row object, so it follows the view
            // holder rather than the notice if the row is rebound.
            commonDialog.setOnCancelListener(dialog -> replyDraft = commonDialog.getContent());
            commonDialog.show();
        }

        private void onItemClick(View view)
        {
            // Drops rapid repeated taps so that a menu is not opened twice.
            if (UiUtils.isRepeatClick(view))
            {
                return;
            }

            NoticeBean item = getData();
            BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());
            // Like notices are checked first. For other types, a notice without a comment has no
            // tap action.
            if (item.isLikeType())
            {
                showViewOriginalMenu(activity);
            } else if (item.getComments() != null)
            {
                showCommentMenu(activity);
            }
        }

        @Override
        protected void onSetData(int position, NoticeBean item)
        {
            // Each branch below sets text or visibility explicitly, so a recycled row never keeps
            // values from the notice it showed before.
            User user = item.getUser();
            if (user != null)
            {
                ivHead.displayMedia(user.getImgMedia(), true);
                tvNick.setText(user.getNick());
            } else
            {
                // Clears the avatar and nickname when there is no sender, instead of leaving the
                // previous row's user visible.
                ivHead.displayImage("");
                tvNick.setText("");
            }

            tvTime.setText(StringUtils.formatRelativeTime(item.getCreateTime()));

            CommentBean replyComments = item.getReplyComments();
            CommentBean comments = item.getComments();
            int type = item.getType();
            // For news-comment and comment-reply types, tvComment shows the reply comment. For
            // like types it shows the liked comment. In every other case it is hidden.
            if ((type == NoticeBean.TYPE_NEWS_COMMENT || type == NoticeBean.TYPE_COMMENT_REPLY)
                    && replyComments != null)
            {
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(replyComments.getContent());
            } else if (item.isLikeType() && comments != null)
            {
                tvComment.setVisibility(View.VISIBLE);
                tvComment.setText(comments.getContent());
            } else
            {
                tvComment.setVisibility(View.GONE);
            }

            // The comment body goes in tvContent only for the comment types that isNewsCommentType
            // or isPostCommentType accept, and only if a comment is present.
            if ((item.isNewsCommentType() || item.isPostCommentType()) && comments != null)
            {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(comments.getContent());
            } else
            {
                tvContent.setVisibility(View.GONE);
            }

            NewsBean news = item.getNews();
            PostBean post = item.getPost();
            // The source line prefers the news title. For a post it uses the text when there is
            // any, falls back to a picture placeholder when the post has only photos, and uses a
            // generic fallback otherwise. With no source the line is hidden.
            if (news != null)
            {
                tvInfo.setText(String.format("新闻：%s", news.getTitle()));
                tvInfo.setVisibility(View.VISIBLE);
            } else if (post != null)
            {
                if (!TextUtils.isEmpty(post.getContent()))
                {
                    tvInfo.setText(String.format("讨论：%s", post.getContent()));
                } else if (AndroidUtils.getListSize(post.getPhotos()) > 0)
                {
                    tvInfo.setText("讨论：【图片】");
                } else
                {
                    tvInfo.setText("未知");
                }
                tvInfo.setVisibility(View.VISIBLE);
            } else
            {
                tvInfo.setVisibility(View.GONE);
            }

            // Driven by getActionText, so types it does not list leave this view with empty text.
            tvAction.setText(NoticeItemFactory.getActionText(item.getType()));
        }

        @Override
        protected void onConfigViews(Context context)
        {
            // getData() is read when the avatar is tapped, so it always opens the user of the
            // notice the row currently shows, not the one it was first bound to.
            ivHead.setOptionsByName(ImageStyle.CIRCLE);
            ivHead.setOnClickListener(v -> UserCenterActivity.start(AndroidUtils.asBaseActivity(v.getContext()), getData().getUser()));

            itemView.setOnClickListener(v -> onItemClick(v));
        }

        @Override
        protected void onFindViews()
        {
            // Fills the @BindView fields above. These must be bound here, before onConfigViews and
            // onSetData touch them. The returned unbinder is not kept.
            ButterKnife.bind(this, itemView);
        }
    }

}
