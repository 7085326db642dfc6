/*
 * Shows one discussion post, with its author, rich text, labels, photos and like, collect and
 * comment counts, above a two-page pager of comment lists. shouldCreate reads the post from the
 * intent, and initView wires up the views, draws them through refreshViews, subscribes to bus
 * events and then fetches the full post detail. The post field is the shared state: the click
 * handlers change it, redraw the views they touch and publish PostChangeEvent with this activity's
 * hashCode as the flag. The PostChangeEvent listener here skips events carrying that flag, so the
 * activity does not reapply its own changes.
 */
package com.allaren.alchemy.business.discussion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.base.PagerActivity;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.GridPreviewAdapter;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.NineGridView;
import com.allaren.alchemy.business.mine.UserCenterActivity;
import com.allaren.alchemy.business.news.widget.PostCommonDialog;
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
import com.allaren.alchemy.model.event.CommentChangeEvent;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.event.UserFlagEvent;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.model.response.PostResponse;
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
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.ui.UidProvider;
import com.allaren.base.widget.font.TextView;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadResult;

import java.util.List;

import rx.functions.Action1;

/**
 * Both pager pages are PostCommentFragment instances for the same post, differing only in the
 * boolean passed to newInstance. getUid exposes the post id through UidProvider.
 */
public class PostCommentActivity extends PagerActivity implements UidProvider {

    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.view_shadow)
    View viewShadow;
    @BindView(R.id.view_shadow_bottom)
    View viewShadowBottom;

    @BindView(R.id.tv_content)
    RichTextView tvContent;
    @BindView(R.id.tv_like)
    TextView tvLike;

    @BindView(R.id.iv_head)
    AdoreImageView ivHead;
    @BindView(R.id.tv_nick)
    TextView tvNick;

    @BindView(R.id.btn_follow)
    TextView btnFollow;

    @BindView(R.id.tab_sliding)
    PagerSlidingTab pagerSlidingTab;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.layout_photo)
    NineGridView photoView;

    @BindView(R.id.fbx_layout)
    FlexboxLayout flexboxLayout;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.iv_like)
    ImageView ivLike;

    @BindView(R.id.btn_collect)
    View btnCollect;
    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;

    /**
     * Non-null with a non-zero id once shouldCreate has returned true. loadPostDetail and the
     * PostChangeEvent listener may replace it with another instance, so code must re-read the
     * field rather than keep an old reference.
     */
    private PostBean post;

    /**
     * Text left in the reply dialog when it was cancelled. It is restored the next time the dialog
     * opens and cleared once a comment is sent.
     */
    private String replyDraft;

    /**
     * Taken from the intent in shouldCreate. When true, initView collapses the app bar without
     * animation before the detail request starts.
     */
    private boolean collapseAppBar;

    /**
     * The icon is selected only while a session exists, so after logout it shows unselected even
     * if the cached post still has isUp set. The count is shown either way.
     */
    private void updateLikeView() {
        tvLike.setText(String.valueOf(post.getUpCount()));
        ivLike.setSelected(post.isUp() && UserSession.isLoggedIn());
    }

    /**
     * Falls back to a title built from the author's nick, or to a fixed text, when the post has no
     * content. With no first-photo URL the share dialog opens at once. Otherwise a loading dialog
     * stays up until the 200x200 thumbnail load reports back.
     */
    private void shareContent() {
        String imagePath = StringUtils.buildMediaUrl(post.getFirstPhoto(), 200, 200, true);

        String title = post.getContent();

        if (TextUtils.isEmpty(title)) {
            if (post.getUser() != null) {
                title = String.format("%s发布的讨论", post.getUser().getNick());
            } else {
                title = "来至链金术的讨论";
            }
        }

        ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance(title,
                StringUtils.buildPostingUrl(post.getId()), null);
        dialogFragment.setShareIcon(this, R.drawable.ic_launcher);

        if (TextUtils.isEmpty(imagePath)) {
            dialogFragment.showDialog(getSupportFragmentManager());
        } else {
            showLoading();

            ImageLoader.with(instance).load(imagePath, new ImageListenerAdapter() {

                @Override
                public void notifyUpdate() {
                    super.notifyUpdate();

                    // The image load can finish after the user has left the screen, and showing a
                    // fragment dialog on a destroyed activity would fail, so both steps are
                    // skipped then.
                    if (!isDestroyed()) {
                        dismissDialog();
                        dialogFragment.showDialog(getSupportFragmentManager());
                    }
                }

                @Override
                public void onCompleted(LoadResult imageResult) {
                    // The share dialog is still shown when the bitmap is null; it just has no
                    // image attached.
                    if (imageResult.getBitmap() != null) {
                        dialogFragment.setShareImage(instance, imageResult.getBitmap(), imagePath);
                    }

                    super.onCompleted(imageResult);
                }
            }).commit();
        }
    }

    public static void start(Activity context, PostBean post) {
        start(context, post, false);
    }

    /**
     * The post travels as a Serializable extra, so the opened screen works on its own copy, not on
     * the caller's instance. The two extra keys must match those read in shouldCreate.
     */
    public static void start(Activity context, PostBean post, boolean collapse) {
        Intent intent = new Intent(context, PostCommentActivity.class);
        intent.putExtra("android.intent.extra.data", post);
        intent.putExtra("android.intent.extra.Type", collapse);

        // Callers that are BaseActivity get their custom open transition. Any other Activity gets
        // FLAG_ACTIVITY_NEW_TASK instead.
        if (context instanceof BaseActivity) {
            context.startActivity(intent);

            ((BaseActivity) context).overrideOpenTransition();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Login is checked before the dialog opens and again on confirm, because the session can end
     * while the dialog is showing.
     */
    private void showReportDialog(final Context context) {
        if (!ValidationUtils.checkLoggedIn()) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(AndroidUtils.asBaseActivity(context), getString(R.string.confirm_report)) {
            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();

                if (!ValidationUtils.checkLoggedIn()) {
                    return;
                }

                BaseActivity activity = AndroidUtils.asBaseActivity(context);

                // The subscription is attached to the activity resolved from the passed context,
                // which may differ from this one, and the success toast appears only after the
                // server accepts the report.
                activity.addSubscription(PostApi.reportPost(post.getId()).subscribe(new LoadingSubscriber<Void>(activity) {

                    @Override
                    public void onNext(Void aVoid) {
                        super.onNext(aVoid);

                        ToastUtil.show(R.string.str_report_success);
                    }
                }));
            }
        };

        confirmDialog.show();
    }

    /**
     * Sets up the three bus subscriptions. It is called once from initView, after the first
     * refreshViews.
     */
    private void registerEventListeners() {
        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class).subscribe(postChangeEvent -> {
            // Events flagged with this activity's hashCode came from this screen and are ignored.
            // Others replace the post only when they carry an equal post.
            if (postChangeEvent.getFlag() != hashCode()) {
                PostBean post = postChangeEvent.getPostBean();
                if (post != null && this.post.equals(post)) {
                    this.post = post;

                    refreshViews();
                }
            }
        }));

        addSubscription(RxBus.getInstance().toObservable(UserFlagEvent.class).subscribe(new Action1<UserFlagEvent>() {

            public void onUserFlagChanged(UserFlagEvent userFlagEvent) {
                // Copies only the follow flag and follower count into the post's author, leaving
                // the rest of the cached user unchanged.
                if (userFlagEvent.getFlag() != hashCode()
                        && AndroidUtils.isEqual(post.getUser(), userFlagEvent.getUser())) {
                    post.getUser().setFollow(userFlagEvent.getUser().isFollow());
                    post.getUser().setFollowMeCount(userFlagEvent.getUser().getFollowMeCount());

                    updateFollowButton();
                }
            }

            @Override
            public void call(UserFlagEvent t) {
                onUserFlagChanged(t);

            }
        }));

        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class).subscribe(loginEvent -> {
            // On login the detail is fetched again. On logout a redraw is enough, because the
            // like, collect and follow views all check UserSession.isLoggedIn and fall back to
            // their unselected state.
            if (loginEvent.isLogin()) {
                loadPostDetail();
            } else {
                refreshViews();
            }
        }));
    }

    /**
     * The post and the views are replaced only when the server copy's body differs according to
     * PostBean.equalsBody. Only then is a PostChangeEvent published, with this activity's hashCode
     * so its own listener skips it.
     */
    private void loadPostDetail() {
        addSubscription(PostApi.getPostDetail(post.getId()).subscribe(new ErrorHandlingSubscriber<PostResponse>(this) {

            @Override
            public void onNext(PostResponse postResponse) {
                super.onNext(postResponse);

                PostBean detailPost = postResponse.getPost();
                if (detailPost != null && !PostBean.equalsBody(detailPost, post)) {
                    post = postResponse.getPost();
                    refreshViews();

                    RxBus.getInstance().post(new PostChangeEvent(detailPost, 1, PostCommentActivity.this.hashCode()));
                }
            }
        }));
    }

    /**
     * Redraws every post-dependent view from the current post field. It is used after the first
     * bind, after a detail reload, after a foreign PostChangeEvent and on logout.
     */
    private void refreshViews() {
        bindLabels();
        updateCollectState();
        updateCommentCount();

        User user = post.getUser();

        // A post without a user clears the nick and avatar, so a previous author's data does not
        // stay on screen.
        if (user != null) {
            tvNick.setText(user.getNick());
            ivHead.displayMedia(user.getImgMedia(), true);
        } else {
            tvNick.setText("");
            ivHead.displayImage((String) null);
        }

        updateFollowButton();

        RichText richText = RichText.fromPost(post);

        // RichText.fromPost returning null hides the content view entirely instead of showing an
        // empty block.
        if (richText == null) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setRichData(richText);
        }

        tvTime.setText(StringUtils.formatRelativeTime(post.getCreateTime()));

        updateLikeView();
        bindPhotos();
    }

    /**
     * A null or empty label list hides the flexbox but keeps its space, because INVISIBLE is used,
     * not GONE.
     */
    private void bindLabels() {
        List<LabelBean> labelBeans = post.getLabels();
        if (labelBeans == null || labelBeans.isEmpty()) {
            flexboxLayout.setVisibility(View.INVISIBLE);
            return;
        }

        ViewUtils.setLabels(flexboxLayout, labelBeans);
    }

    /**
     * Logged out, or no author: the button shows the follow text and is unselected. Logged in as
     * the author: it is hidden. Otherwise the text and the selected state follow user.isFollow.
     * Example: logged in, author followed → selected with the followed text.
     */
    private void updateFollowButton() {
        User user = post.getUser();
        if (user == null || !UserSession.isLoggedIn()) {
            btnFollow.setVisibility(View.VISIBLE);

            btnFollow.setSelected(false);
            btnFollow.setText("+关注");
            return;
        }

        if (UserSession.isCurrentUid(user.getUid())) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setText(UserSession.isLoggedIn() && user.isFollow() ? "已关注" : "+关注");
            btnFollow.setSelected(UserSession.isLoggedIn() && user.isFollow());
        }
    }

    /**
     * A null or empty list removes the grid from the layout. For exactly one photo, the display
     * size from ImageSizeParams' destination rect is set before the adapter is attached.
     */
    private void bindPhotos() {
        List<MediaBean> photoMedias = post.getPhotoMedias();
        if (photoMedias == null || photoMedias.isEmpty()) {
            photoView.setVisibility(View.GONE);
            return;
        }

        photoView.setVisibility(View.VISIBLE);

        if (photoMedias.size() == 1) {
            ImageSizeParams sizeParams = new ImageSizeParams(photoMedias.get(0));
            photoView.setSingleImageSize(sizeParams.getDstRect().width(), sizeParams.getDstRect().height());
        }

        photoView.setAdapter(new GridPreviewAdapter(photoView, photoMedias));
    }

    private void updateCommentCount() {
        tvCommentCount.setText(String.valueOf(post.getCommentCount()));
    }

    private void updateCollectState() {
        btnCollect.setSelected(post.isCollection() && UserSession.isLoggedIn());
    }

    /**
     * Returning false means the post extra is missing or its id is 0. The collapse flag defaults
     * to the field's current value, which is false at this point.
     */
    @Override
    protected boolean shouldCreate() {
        post = (PostBean) getIntent().getSerializableExtra("android.intent.extra.data");
        collapseAppBar = getIntent().getBooleanExtra("android.intent.extra.Type", collapseAppBar);

        return post != null && post.getId() != 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_comment;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    /**
     * Index 0 builds the fragment with true and index 1 with false. This pairs with the two titles
     * from getTitleAt and the count of 2 from getPageCount.
     */
    @Override
    protected BaseFragment createFragment(int i) {
        return i == 0 ?
                PostCommentFragment.newInstance(post, true) :
                PostCommentFragment.newInstance(post, false);
    }

    @Override
    protected CharSequence getTitleAt(int i) {
        return i == 0 ?
                "最热" : "最新";
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_post_comment);

        // Tapping the title bar expands the header and passes -1 to the current page's
        // IndexListener, if it implements one.
        titleBar.setOnClickListener(v -> {
            appBarLayout.setExpanded(true);

            BaseFragment target = getCurrentFragment();
            if (target instanceof IndexListener) {
                ((IndexListener) target).onIndexSelected(-1);
            }
        });

        ViewUtils.addPressEffect(findViewCached(R.id.btn_menu));

        ViewUtils.addPressEffect(findViewCached(R.id.btn_like));
        ViewUtils.addPressEffect(btnCollect);
        ViewUtils.addPressEffect(findViewCached(R.id.btn_comment));
        ViewUtils.addPressEffect(findViewCached(R.id.btn_share));

        ViewUtils.addPressEffect(findViewCached(R.id.btn_reply));

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick(index -> {
            BaseFragment target = getCurrentFragment();
            if (target instanceof IndexListener) {
                ((IndexListener) target).onIndexSelected(index);
            }
        });

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // progress runs from 0 when fully expanded to 1 when fully collapsed, and the two
            // shadows cross-fade with it. Example: scroll range 300 and offset -150 give 0.5, so
            // both alphas are 0.3.
            float progress = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();

            viewShadow.setAlpha(0.6f * (1 - progress));
            viewShadowBottom.setAlpha(0.6f * progress);

        });

        tvContent.setTextIsSelectable(true);
        tvContent.setLinkClickListener(richTextItem -> {
            Object data = richTextItem.getData();
            if (data instanceof LinkBean) {
                WebActivity.open(this, ((LinkBean) data).getUrl(), null);
            } else if (data instanceof TopicBean) {

                // If the top activity is already a TopicDetailActivity whose uid equals this
                // topic's id, nothing is opened, which avoids stacking the same topic twice.
                Activity activity = ActivityStackManager.getInstance().getTopActivity();
                if (activity instanceof TopicDetailActivity
                        && ((TopicDetailActivity) activity).getUid().equals(((TopicBean) data).getId())) {
                    return;
                }

                TopicDetailActivity.start(this, (TopicBean) data);
            }
        });

        ivHead.setOptionsByName(ImageStyle.CIRCLE);

        // The views are drawn from the intent copy first, then the listeners are attached, and
        // only then does the detail request start, so its result can land on views that are
        // already bound.
        refreshViews();
        registerEventListeners();

        if (collapseAppBar) {
            appBarLayout.setExpanded(false, false);
        }

        loadPostDetail();
    }

    /**
     * Updates the like state on screen before the server answers. The count is clamped at zero:
     * unliking with upCount 0 leaves it 0, not -1. The event is published before the request is
     * sent.
     */
    @OnClick(R.id.btn_like)
    void clickAdmire(View view) {
        if (UiUtils.isRepeatClick(view) || !ValidationUtils.checkLoggedIn() || !ValidationUtils.checkNetwork()) {
            return;
        }

        post.setUp(!post.isUp());

        if (post.isUp()) {
            post.setUpCount(post.getUpCount() + 1);
        } else {
            post.setUpCount(Math.max(0, post.getUpCount() - 1));
        }

        updateLikeView();

        BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());

        RxBus.getInstance().post(new PostChangeEvent(post, 1, hashCode()));

        // The request's subscriber uses the application context, and the subscription is attached
        // to the activity resolved from the view's context.
        activity.addSubscription(PostApi.updatePostLike(post.getId(), post.isUp())
                .subscribe(new ErrorHandlingSubscriber<>(App.appContext)));
    }

    /**
     * Works like clickAdmire but for collection. Here updateCollectState runs after the request is
     * subscribed rather than before it.
     */
    @OnClick(R.id.btn_collect)
    void collect(View view) {
        if (UiUtils.isRepeatClick(view) || !ValidationUtils.checkLoggedIn() || !ValidationUtils.checkNetwork()) {
            return;
        }

        post.setCollection(!post.isCollection());

        if (post.isCollection()) {
            post.setCollectionCount(post.getCollectionCount() + 1);
        } else {
            post.setCollectionCount(Math.max(0, post.getCollectionCount() - 1));
        }

        RxBus.getInstance().post(new PostChangeEvent(post, 1, hashCode()));

        addSubscription(CollectionApi.togglePostCollection(post.getId(), post.isCollection())
                .subscribe(new ErrorHandlingSubscriber<>(App.appContext)));

        updateCollectState();
    }

    /**
     * The title bar is reported only when UiUtils says the status bar should be padded for this
     * activity.
     */
    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    /**
     * Unlike like and collect, the local follow state and count change only in onNext, after the
     * server accepts the toggle. The request asks for the opposite of the current isFollow.
     */
    @OnClick(R.id.btn_follow)
    void followUser(View view) {
        if (UiUtils.isRepeatClick(view) || post.getUser() == null) {
            return;
        }

        final User user = post.getUser();

        BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());

        activity.addSubscription(UserApi.toggleFollow(user.getUid(), !user.isFollow()).subscribe(new LoadingSubscriber<Void>(activity) {

            @Override
            public void onNext(Void aVoid) {
                super.onNext(aVoid);

                user.setFollow(!user.isFollow());

                if (user.isFollow()) {
                    user.setFollowMeCount(user.getFollowMeCount() + 1);
                } else {
                    user.setFollowMeCount(Math.max(0, user.getFollowMeCount() - 1));
                }

                RxBus.getInstance().post(new PostChangeEvent(post, 1, PostCommentActivity.this.hashCode()));

                updateFollowButton();
                // A UserFlagEvent is published as well as the PostChangeEvent, so listeners keyed
                // on the user, such as this screen's own UserFlagEvent handler, get the new follow
                // state.
                RxBus.getInstance().post(new UserFlagEvent(user, PostCommentActivity.this.hashCode()));
            }
        }));
    }

    /**
     * The left-in animation is started after super.onBackPressed has begun finishing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        animateLeftIn();
    }

    /**
     * Repeated clicks return before super.onClick is called. Only the share button is handled
     * here; other ids go only to the superclass.
     */
    @OnClick(R.id.btn_share)
    @Override
    public void onClick(View v) {
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_share:
                shareContent();
                break;
        }
    }

    /**
     * Both the avatar and the nick open the author's user center.
     */
    @OnClick({R.id.iv_head, R.id.tv_nick})
    void onClickHead(View view) {
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        UserCenterActivity.start(this, post.getUser());
    }

    @OnClick(R.id.btn_menu)
    void onClickMenu(View view) {
        if (UiUtils.isRepeatClick(view)) {
            return;
        }

        // A post without a user is never treated as the current user's own post.
        boolean isMyPost = post.getUser() != null && UserSession.isCurrentUid(post.getUser().getUid());

        BottomMenuDialog dialog = new BottomMenuDialog(AndroidUtils.asBaseActivity(view.getContext()));

        // Authors get a single delete item; everyone else gets a single report item. Index 0 is
        // the only case handled in each list.
        if (isMyPost) {
            dialog.setItems(new String[]{"删除"}).setTextColors(new int[]{0xFFDF2424}).setListener(index -> {
                switch (index) {
                    case 0:
                        BaseActivity activity = AndroidUtils.asBaseActivity(view.getContext());

                        activity.addSubscription(PostApi.deletePost(post.getId()).subscribe(new LoadingSubscriber<Void>(activity) {

                            @Override
                            public void onNext(Void aVoid) {
                                super.onNext(aVoid);

                                // The event is published with flag value 3, and the screen closes
                                // only after the server confirms the delete.
                                RxBus.getInstance().post(new PostChangeEvent(post, 3, hashCode()));
                                onBackPressed();
                            }
                        }));

                        break;
                }
            }).show();
        } else {
            dialog.setItems(new String[]{"举报"});

            dialog.setListener(index -> {
                switch (index) {
                    case 0:
                        showReportDialog(view.getContext());
                        break;
                }
            }).show();
        }

    }

    /**
     * Returns the text "null" when no post is set, so callers always get a non-null string.
     */
    @Override
    public String getUid() {
        return post == null ? "null" : String.valueOf(post.getId());
    }

    /**
     * Reply needs a login. The dialog starts with the saved draft, and cancelling it stores
     * whatever text is left.
     */
    @OnClick({R.id.btn_comment, R.id.tv_comment_hint, R.id.layout_reply})
    void showReply(View view) {
        if (UiUtils.isRepeatClick(view) || !ValidationUtils.checkLoggedIn()) {
            return;
        }

        PostCommonDialog dialog = new PostCommonDialog(this);
        dialog.setHint("随便说几句").setText(replyDraft).setSendListener((dialog1, content) -> {
            addSubscription(PostApi.createComment(post.getId(), content).subscribe(new LoadingSubscriber<CommentResponse>(this) {

                @Override
                public void onNext(CommentResponse commentResponse) {
                    super.onNext(commentResponse);

                    dialog1.dismiss();

                    // After a successful comment, the new comments are published, the comment
                    // count is raised by one and re-broadcast, and the count view is refreshed.
                    RxBus.getInstance().post(new CommentChangeEvent(commentResponse.getComments(), PostCommentActivity.class.hashCode(), 2));

                    post.setCommentCount(post.getCommentCount() + 1);

                    RxBus.getInstance().post(new PostChangeEvent(post, 1, PostCommentActivity.this.hashCode()));

                    updateCommentCount();

                    ToastUtil.show("评论成功");
                }
            }));

            // The draft is cleared as soon as the request is sent, before any response arrives.
            replyDraft = null;
        });

        dialog.setOnCancelListener(dialogInterface -> {
            replyDraft = dialog.getContent();
        });

        dialog.show();
    }
}
