/*
 * Supplies recycler rows for PostBean data: isTarget claims posts, createRecyclerItem inflates
 * item_post into a PostBeanRecyclerItem, and ButterKnife binds its views in onFindViews.
 * onConfigViews wires listeners that do not depend on a post, onSetData fills the views for the
 * post being shown, and the click handlers read that post back through getData. Like and
 * collection taps change the PostBean in place, rebind, broadcast a PostChangeEvent on RxBus, then
 * call the server; following, deleting and reporting change state only after the server call
 * succeeds. Every row from one factory shares a single ImagePool and the factory's share method.
 */
package com.allaren.alchemy.business.discussion.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerItem;
import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.discussion.PostCommentActivity;
import com.allaren.alchemy.business.discussion.TopicDetailActivity;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.GridPreviewAdapter;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.ImagePool;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.NineGridView;
import com.allaren.alchemy.business.market.TagDetailActivity;
import com.allaren.alchemy.business.mine.UserCenterActivity;
import com.allaren.alchemy.business.other.ShareDialogFragment;
import com.allaren.alchemy.component.image.ImageSizeParams;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.text.model.RichText;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.LinkBean;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.event.UserFlagEvent;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.network.ImageListenerAdapter;
import com.allaren.alchemy.widget.dialog.BottomMenuDialog;
import com.allaren.alchemy.widget.dialog.ConfirmDialog;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadResult;

import java.util.List;

public class PostItemFactory extends RecyclerItemFactory
{

    /**
     * One pool per factory instance, handed to the NineGridView of every row this factory binds.
     */
    private ImagePool imagePool = new ImagePool();

    @Override
    public boolean isTarget(Object o)
    { return o instanceof PostBean; }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent)
    { return createPostItem(parent);}

    /**
     * Returns the concrete PostBeanRecyclerItem type, which createRecyclerItem widens to
     * RecyclerItem; the layout is always R.layout.item_post.
     */
    public PostBeanRecyclerItem createPostItem(ViewGroup parent)
    {
        return new PostBeanRecyclerItem(R.layout.item_post, parent);
    }

    public class PostBeanRecyclerItem extends RecyclerItem<PostBean>
    {

        @BindView(R.id.tv_nick) TextView     tvNick;
        @BindView(R.id.iv_head) AdoreImageView     ivHead;
        @BindView(R.id.tv_time) TextView     tvTime;
        @BindView(R.id.tv_like) TextView     tvLike;
        @BindView(R.id.iv_like) ImageView    ivLike;
        @BindView(R.id.tv_comment) TextView     tvComment;
        @BindView(R.id.tv_content) RichTextView tvContent;
        @BindView(R.id.btn_collect) View        btnCollect;
        @BindView(R.id.layout_photo) NineGridView photoView;
        @BindView(R.id.tag_layout) LinearLayout layoutTag;

        public PostBeanRecyclerItem(int layoutId, ViewGroup parent)
        {
            super(layoutId, parent);
        }

        @Override
        protected void onFindViews()
        {
            // The bound fields stay null until this call, so every other method here depends on it
            // having run.
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onSetData(int position, final PostBean post)
        {
            // Rows are recycled, so each branch resets the views it touches (empty nick, null
            // image, content hidden) instead of leaving values from the post shown before.
            User user = post.getUser();

            if (user != null)
            {
                tvNick.setText(user.getNick());
                ivHead.displayMedia(user.getImgMedia(), true);
            } else
            {
                tvNick.setText("");
                ivHead.displayImage((String) null);
            }

            // A null RichText hides the content view entirely rather than showing an empty one.
            RichText richText = RichText.fromPost(post);
            if (richText == null)
            {
                tvContent.setVisibility(View.GONE);
            } else
            {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setRichData(richText);
            }


            tvTime.setText(StringUtils.formatRelativeTime(post.getCreateTime()));

            bindLike(post);
            bindCollection(post);

            // The comment count is shown as a bare number, e.g. 12 becomes "12".
            tvComment.setText(String.valueOf(post.getCommentCount()));
            bindPhotos(post);
            bindTags(post);
        }

        /**
         * Hides the grid for a null or empty photo list; otherwise attaches the shared pool and a
         * new GridPreviewAdapter built over this post's photos.
         */
        private void bindPhotos(PostBean post)
        {
            List<MediaBean> photos = post.getPhotoMedias();
            if (photos == null || photos.isEmpty())
            {
                photoView.setVisibility(View.GONE);
            } else
            {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImagePool(imagePool);

                //如果只有一张图，设置预览的图片尺寸
                if (photos.size() == 1)
                {
                    // Only a single photo gets an explicit display size, taken from the
                    // destination rect that ImageSizeParams computes for that MediaBean; with two
                    // or more photos no single size is set.
                    ImageSizeParams sizeParams = new ImageSizeParams(photos.get(0));
                    photoView.setSingleImageSize(sizeParams.getDstRect().width(), sizeParams.getDstRect().height());
                }

                photoView.setAdapter(new GridPreviewAdapter(photoView, photos));
            }
        }

        private void bindCollection(PostBean post)
        {
            // Selected only while logged in, so a logged-out user sees an unselected button even
            // when the post's collection flag is true.
            btnCollect.setSelected(post.isCollection() && UserSession.isLoggedIn());
        }


        private void bindLike(PostBean post)
        {
            tvLike.setText(String.valueOf(post.getUpCount()));
            // Same login rule as collection: the like icon is selected only when the post is liked
            // and a session exists, while the count is shown either way.
            ivLike.setSelected(post.isUp() && UserSession.isLoggedIn());
        }

        /**
         * Reuses the TextView children already in tag_layout instead of adding views: child i
         * shows label i, children past the end of the list become INVISIBLE, and labels beyond the
         * child count are never shown. Each child is cast to TextView, so the layout may hold only
         * TextViews.
         */
        private void bindTags(PostBean post)
        {
            List<LabelBean> labels = post.getLabels();
            if (labels == null || labels.isEmpty())
            {
                layoutTag.setVisibility(View.GONE);
            } else
            {
                layoutTag.setVisibility(View.VISIBLE);
                int count = layoutTag.getChildCount();

                for (int i = 0; i < count; i++)
                {
                    TextView tv = (TextView) layoutTag.getChildAt(i);
                    if (i < labels.size())
                    {
                        final LabelBean label = labels.get(i);
                        String name = label.getLabelZhName();
                        if (name == null)
                        {
                            // A label whose getLabelZhName is null is GONE and collapses its slot,
                            // whereas unused slots below stay INVISIBLE and keep their space.
                            tv.setVisibility(View.GONE);
                        } else
                        {
                            tv.setVisibility(View.VISIBLE);
                            // Names over four chars are cut, e.g. "ABCDEFG" becomes "ABCD..."; a
                            // name of exactly four chars is shown whole.
                            if (name.length() > 4)
                            {
                                name = name.substring(0, 4).concat("...");
                            }
                            tv.setText(name);
                            // The listener is replaced on every bind, so a recycled tag opens the
                            // label captured for the current post.
                            tv.setOnClickListener(v -> TagDetailActivity.startWithLabel(AndroidUtils.asBaseActivity(v.getContext()), label));
                        }
                    } else
                    {
                        tv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onConfigViews(Context context)
        {
            // btn_menu, btn_like and btn_share have no bound fields, so they are looked up by id
            // for the press effect.
            ViewUtils.addPressEffect(itemView.findViewById(R.id.btn_menu));
            ViewUtils.addPressEffect(tvComment);
            ViewUtils.addPressEffect(ivLike);
            ViewUtils.addPressEffect(btnCollect);
            ViewUtils.addPressEffect(itemView.findViewById(R.id.btn_like));
            ViewUtils.addPressEffect(itemView.findViewById(R.id.btn_share));

            ivHead.setOptionsByName(ImageStyle.CIRCLE);
            // Link taps branch on the clickable's data: a LinkBean opens its URL in WebActivity, a
            // TopicBean opens TopicDetailActivity, and any other type does nothing.
            tvContent.setLinkClickListener(clickable ->
            {
                Object o = clickable.getData();
                if (o instanceof LinkBean)
                {
                    WebActivity.open(AndroidUtils.asBaseActivity(itemView.getContext()), ((LinkBean) o).getUrl(), null);
                } else if (o instanceof TopicBean)
                {
                    // Skips navigation when the top activity is a TopicDetailActivity whose getUid
                    // equals this topic's id, so tapping a topic inside its own detail page opens
                    // no duplicate.
                    Activity act = ActivityStackManager.getInstance().getTopActivity();
                    if (act instanceof TopicDetailActivity && ((TopicDetailActivity) act).getUid().equals(((TopicBean) o).getId()))
                    {
                        return;
                    }

                    TopicDetailActivity.start(AndroidUtils.asBaseActivity(itemView.getContext()), (TopicBean) o);
                }

            });

            // Tapping the row body opens the comment page for the post bound at tap time, since
            // getData is read inside the listener.
            itemView.setOnClickListener(view ->
            {
                if (!UiUtils.isRepeatClick(view))
                    PostCommentActivity.start(AndroidUtils.asBaseActivity(view.getContext()), getData());
            });

        }

        @OnClick(R.id.tv_comment)
        void clickComment(View view)
        {
            // The handlers check isRepeatClick as well as relying on the ButterKnife listener's
            // debounce.
            if (UiUtils.isRepeatClick(view))
                return;

            // Opens the same page as the row tap, with an extra true argument that the row tap
            // does not pass.
            PostCommentActivity.start(AndroidUtils.asBaseActivity(view.getContext()), getData(), true);
        }


        /**
         * Optimistic toggle: once the login and network checks pass, the flag and count change
         * locally, the button rebinds, a PostChangeEvent with code 1 tagged with the factory's
         * hashCode is broadcast, and only then is the server asked to match the new state, with
         * errors going to ErrorHandlingSubscriber.
         */
        @OnClick(R.id.btn_collect)
        void collection(View view)
        {
            if (UiUtils.isRepeatClick(view))
                return;

            if (ValidationUtils.checkLoggedIn() && ValidationUtils.checkNetwork())
            {
                PostBean post = getData();
                post.setCollection(!post.isCollection());

                if (post.isCollection())
                {
                    post.setCollectionCount(post.getCollectionCount() + 1);
                } else
                {
                    // The decrement floors at zero, e.g. a count already at 0 stays 0 instead of
                    // becoming -1.
                    post.setCollectionCount(Math.max(0, post.getCollectionCount() - 1));
                }


                bindCollection(post);

                RxBus.getInstance().post(new PostChangeEvent(post, 1, PostItemFactory.this.hashCode()));

                CollectionApi.togglePostCollection(post.getId(), post.isCollection()).subscribe(new ErrorHandlingSubscriber(App.appContext));
            }
        }

        @OnClick(R.id.btn_share)
        void clickShare(View view)
        {
            if (UiUtils.isRepeatClick(view))
                return;

            // The activity is taken from the tapped view's context and handed to the factory's
            // share method together with the bound post.
            BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());

            PostBean post = getData();
            share(activity, post);
        }

        @OnClick(R.id.btn_menu)
        void onClickMenu(View view)
        {
            if (UiUtils.isRepeatClick(view))
                return;

            final PostBean post = getData();
            final User user = post.getUser();
            // False when the post has no user, so such posts get the non-owner menu.
            boolean iAmTheUser = user != null && UserSession.isCurrentUid(user.getUid());

            BottomMenuDialog dialog = new BottomMenuDialog(AndroidUtils.asBaseActivity(view.getContext()));

            if (iAmTheUser) //自己的帖子，提供删除选项
            {
                // The owner menu has one item, the delete option, drawn in the single given ARGB
                // color; only index 0 is handled.
                dialog
                        .setItems(new String[]{"删除"})
                        .setTextColors(new int[]{0xffdf2424})
                        .setListener(which ->
                        {
                            switch (which)
                            {
                                case 0:
                                    BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());
                                    // The delete event (code 3) is posted only in onNext, so
                                    // listeners hear of the removal only after the server accepts
                                    // it; the request is tied to the activity's subscriptions.
                                    activity.addSubscription(PostApi
                                            .deletePost(post.getId())
                                            .subscribe(new LoadingSubscriber<Void>(activity)
                                            {
                                                @Override
                                                public void onNext(Void aVoid)
                                                {
                                                    super.onNext(aVoid);
                                                    PostChangeEvent event = new PostChangeEvent(post, 3, PostItemFactory.this.hashCode());
                                                    RxBus.getInstance().post(event);
                                                }
                                            }));
                                    break;
                            }
                        }).show();
            } else
            {

                // The follow variant of the menu is used only when logged in and already
                // following; the handler below treats index 0 as the follow toggle and index 1 as
                // report, whichever array was set.
                if (UserSession.isLoggedIn() && user != null && user.isFollow())
                {
                    dialog.setItemsRes(R.array.menu_post_follow);
                } else
                {
                    dialog.setItemsRes(R.array.menu_post);
                }

                dialog.setListener(which ->
                {
                    switch (which)
                    {
                        case 0: //关注 或 取消关注
                            // The request sends the inverse of the current follow flag, and the
                            // local flag and follower count change only in onNext after the server
                            // succeeds.
                            if (user != null && ValidationUtils.checkLoggedIn())
                            {

                                BaseActivity activity2 = AndroidUtils.asBaseActivity(view.getContext());
                                activity2.addSubscription(UserApi
                                        .toggleFollow(user.getUid(), !user.isFollow())
                                        .subscribe(new LoadingSubscriber<Void>(activity2)
                                        {
                                            @Override
                                            public void onNext(Void aVoid)
                                            {
                                                super.onNext(aVoid);

                                                user.setFollow(!user.isFollow());

                                                if (user.isFollow())
                                                {
                                                    // Following raises the count by one, e.g. 5 becomes
                                                    // 6; unfollowing lowers it but never below 0.
                                                    user.setFollowMeCount(user.getFollowMeCount() + 1);
                                                    ToastUtil.show("关注成功");
                                                } else
                                                {
                                                    user.setFollowMeCount(Math.max(0, user.getFollowMeCount() - 1));
                                                    ToastUtil.show("已取消关注");
                                                }

                                                // This event is tagged with the row's hashCode,
                                                // while post events carry the factory's hashCode.
                                                RxBus.getInstance().post(new UserFlagEvent(user, PostBeanRecyclerItem.this.hashCode()));
                                            }
                                        }));

                            }
                            break;
                        case 1: //举报
                            showReportDialog(view.getContext());
                            break;
                    }
                })
                        .show();
            }
        }

        private void showReportDialog(Context context)
        {
            // Login is checked before the confirm dialog appears; the post id is read through
            // getData only when confirm is pressed.
            if (ValidationUtils.checkLoggedIn())
            {
                new ConfirmDialog(AndroidUtils.asBaseActivity(context), context.getResources().getString(R.string.confirm_report))
                {
                    @Override
                    protected void onConfirmClicked()
                    {
                        super.onConfirmClicked();
                        BaseActivity activity = AndroidUtils.asBaseActivity(context);
                        activity.addSubscription(PostApi
                                .reportPost(PostBeanRecyclerItem.this.getData().getId())
                                .subscribe(new LoadingSubscriber<Void>(activity)
                                {
                                    @Override
                                    public void onNext(Void aVoid)
                                    {
                                        super.onNext(aVoid);
                                        ToastUtil.show(R.string.str_report_success);
                                    }
                                }));
                    }
                }.show();
            }
        }

        @OnClick({R.id.iv_head, R.id.tv_nick})
        void onClickHead(View view)
        {
            if (UiUtils.isRepeatClick(view))
                return;

            // Passes the post's user as it is, which onSetData shows can be null.
            UserCenterActivity.start(AndroidUtils.asBaseActivity(view.getContext()), getData().getUser());
        }

        @OnClick(R.id.btn_like)
        void clickAdmire(View view)
        {
            // Same optimistic flow as collection: flip isUp, adjust upCount with a floor of zero
            // (e.g. 3 becomes 4 on like, 0 stays 0 on unlike), rebind, broadcast code 1, then send
            // updatePostLike, whose request is also added to the activity's subscriptions.
            if (UiUtils.isRepeatClick(view))
                return;

            if (ValidationUtils.checkLoggedIn() && ValidationUtils.checkNetwork())
            {
                PostBean post = getData();
                post.setUp(!post.isUp());
                if (post.isUp())
                {
                    post.setUpCount(post.getUpCount() + 1);
                } else
                {
                    post.setUpCount(Math.max(0, post.getUpCount() - 1));
                }

                bindLike(post);

                BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());
                RxBus.getInstance().post(new PostChangeEvent(post, 1, PostItemFactory.this.hashCode()));
                activity.addSubscription(PostApi
                        .updatePostLike(post.getId(), post.isUp())
                        .subscribe(new ErrorHandlingSubscriber(App.appContext)));
            }
        }

    }

    /**
     * Builds share text and a 200x200 thumbnail URL from the first photo, then shows the share
     * dialog. With no thumbnail URL the dialog opens at once; otherwise a loading indicator shows
     * while the image loads, and the dialog opens from notifyUpdate.
     */
    private void share(BaseActivity activity, PostBean post)
    {

        String imageUrl = StringUtils.buildMediaUrl(post.getFirstPhoto(), 200, 200, true);

        String shareText = post.getContent();
        // Empty content falls back to text built from the author's nick, or to a fixed text when
        // the post has no author.
        if (TextUtils.isEmpty(shareText))
        {
            if (post.getUser() != null)
            {
                shareText = String.format("%s发布的讨论", post.getUser().getNick());
            } else
            {
                shareText = "来至链金术的讨论";
            }
        }

        ShareDialogFragment shareDialog = ShareDialogFragment
                .newInstance(
                        shareText
                        , StringUtils.buildPostingUrl(post.getId())
                        , null);
        shareDialog
                .setShareIcon(activity, R.drawable.ic_launcher);

        if (TextUtils.isEmpty(imageUrl))
        {
            shareDialog.showDialog(activity.getSupportFragmentManager());
        } else
        {
            activity.showLoading();
            ImageLoader
                    .with(activity)
                    .load(imageUrl, new ImageListenerAdapter()
                    {
                        @Override
                        public void onCompleted(LoadResult imageResult)
                        {
                            // A null bitmap leaves the dialog without a share image.
                            if (imageResult.getBitmap() != null)
                                shareDialog.setShareImage(activity, imageResult.getBitmap(), imageUrl);

                            super.onCompleted(imageResult);
                        }

                        @Override
                        public void notifyUpdate()
                        {
                            super.notifyUpdate();
                            // Keeps the fragment dialog from being shown on an activity that was
                            // destroyed while the image loaded.
                            if (!activity.isDestroyed())
                            {
                                activity.dismissDialog();
                                shareDialog.showDialog(activity.getSupportFragmentManager());
                            }
                        }
                    }).commit();
        }
    }
}
