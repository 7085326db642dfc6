/*
 * Shows one news item's header above a two-page comment pager and lets the user reply, collect and
 * share. The NewsBean comes from the intent in shouldCreate, which rejects a missing item or id 0.
 * initView binds it into a reused news row and labels, then keeps it current from NewsEvent posts
 * and a detail request. Replying and collecting change the local bean's counts and post a
 * NewsEvent, which this activity's own subscription receives to rebind the header. Both pages are
 * CommentListFragment instances for the same news, created with different flags.
 */
package com.allaren.alchemy.business.news;

import android.app.Activity;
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
import com.allaren.alchemy.business.news.item.NewsItemFactory;
import com.allaren.alchemy.business.news.widget.PostCommonDialog;
import com.allaren.alchemy.business.other.ShareDialogFragment;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.event.CommentChangeEvent;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.response.CommentResponse;
import com.allaren.alchemy.model.response.NewsResponse;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.network.ImageListenerAdapter;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.ui.UidProvider;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadResult;

import java.util.List;

public class NewsCommentActivity extends PagerActivity implements UidProvider {

    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.tab_sliding)
    PagerSlidingTab pagerSlidingTab;

    @BindView(R.id.title_bar)
    View titleBar;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.view_shadow)
    View viewShadow;

    @BindView(R.id.view_shadow_bottom)
    View viewShadowBottom;

    @BindView(R.id.btn_share)
    View btnShare;

    @BindView(R.id.btn_collect)
    ImageView btnCollect;

    @BindView(R.id.btn_reply)
    View btnReply;

    @BindView(R.id.fbx_layout)
    FlexboxLayout flexboxLayout;

    /**
     * Replaced when an equal bean arrives on the bus or from the detail request, and changed in
     * place by reply and collect.
     */
    private NewsBean news;
    private NewsItemFactory.NewsRecyclerItem newsItem;
    /**
     * Unsent draft kept when the reply dialog is cancelled and cleared once send is pressed.
     */
    private String replyText;

    /**
     * From a BaseActivity the screen opens with a slide-in animation; from any other activity it
     * gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Activity activity, NewsBean newsBean) {
        Intent intent = new Intent(activity, NewsCommentActivity.class);
        intent.putExtra("android.intent.extra.data", newsBean);

        if (activity instanceof BaseActivity) {
            activity.startActivity(intent);
            ((BaseActivity) activity).animateRightIn();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Rebinds the header each time news changes: row data, click target, labels and collect state.
     */
    private void bindNewsInfo() {
        newsItem.setData(0, news);
        newsItem.itemView.setOnClickListener(v -> {
            if (UiUtils.isRepeatClick(v)) {
                return;
            }
            // If the activity underneath is a detail screen for this same news id, back returns to
            // it instead of opening a second detail screen.
            Activity activity = ActivityStackManager.getInstance().getPreviousActivity();
            if (activity instanceof NewsDetailActivity
                    && ((NewsDetailActivity) activity).getUid().equals(String.valueOf(news.getId()))) {
                onBackPressed();
            } else {
                NewsDetailActivity.start(this, news);
            }
        });

        List<LabelBean> labelBeans = news.getLabels();
        if (labelBeans != null && !labelBeans.isEmpty()) {
            ViewUtils.setLabels(flexboxLayout, labelBeans);
            flexboxLayout.setVisibility(View.VISIBLE);
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }

        // The collect button shows selected only for a logged-in user whose news is collected.
        btnCollect.setSelected(news.isCollection() && UserSession.isLoggedIn());
    }

    private void shareNews() {
        // Requests a 200 by 200 image URL for the share card.
        String img = StringUtils.buildMediaUrl(news.getImgMedia(), 200, 200, true);
        ShareDialogFragment shareDialog =
                ShareDialogFragment.newInstance(news.getTitle(), StringUtils.buildNewsUrl(news.getId()), news.getContent());
        shareDialog.setShareIcon(this, R.drawable.ic_launcher);

        // With an image URL, a loading dialog shows and the share dialog opens from notifyUpdate
        // unless the activity was destroyed by then. A loaded bitmap is attached in onCompleted.
        if (!TextUtils.isEmpty(img)) {
            showLoading();
            ImageLoader.with(instance)
                    .load(img, new ImageListenerAdapter() {
                        @Override
                        public void notifyUpdate() {
                            super.notifyUpdate();

                            if (!isDestroyed()) {
                                dismissDialog();
                                shareDialog.showDialog(getSupportFragmentManager());
                            }
                        }

                        @Override
                        public void onCompleted(LoadResult imageResult) {
                            if (imageResult.getBitmap() != null) {
                                shareDialog.setShareImage(instance, imageResult.getBitmap(), img);
                            }
                            super.onCompleted(imageResult);
                        }
                    })
                    .commit();
        } else {
            // Without an image URL the dialog opens at once, with only the launcher icon set.
            shareDialog.showDialog(getSupportFragmentManager());
        }
    }

    private void showReplyDialog() {
        // Returns silently unless the login check passes; the dialog opens prefilled with the last
        // draft.
        if (!ValidationUtils.checkLoggedIn()) {
            return;
        }

        PostCommonDialog dialog = new PostCommonDialog(this)
                .setHint("随便说几句")
                .setText(replyText)
                .setSendListener((postDialog, content) -> {
                    addSubscription(NewsApi.createComment(news.getId(), content)
                            .subscribe(new LoadingSubscriber<CommentResponse>(this) {
                                @Override
                                public void onNext(CommentResponse response) {
                                    // On success the dialog closes, the new comments go out in a
                                    // CommentChangeEvent, and the comment count rises by one. A
                                    // NewsEvent then lets every listener, this header included,
                                    // show the new count.
                                    super.onNext(response);
                                    postDialog.dismiss();
                                    RxBus.getInstance().post(new CommentChangeEvent(response.getComments(), NewsCommentActivity.class.hashCode(), 2));
                                    news.setCommentsCount(news.getCommentsCount() + 1);
                                    RxBus.getInstance().post(new NewsEvent(news));
                                }
                            }));

                    // The draft is cleared when send is pressed, before the request finishes.
                    replyText = null;
                });

        // keep the unsent text for the next time the dialog opens
        dialog.setOnCancelListener(dialog1 -> replyText = dialog.getContent());

        dialog.show();
    }

    @Override
    protected boolean shouldCreate() {
        // Reads the bean here so creation is refused when it is missing or has id 0.
        this.news = (NewsBean) getIntent().getSerializableExtra("android.intent.extra.data");
        return this.news != null && this.news.getId() != 0;
    }

    @Override
    protected BaseFragment createFragment(int position) {
        // Position 0 builds the list with flag true, position 1 with false; getPageCount fixes the
        // count at two.
        return position == 0 ? CommentListFragment.newInstance(news, true) : CommentListFragment.newInstance(news, false);
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        return position == 0 ? "最热" : "最新";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_comment);

        // Tapping the title bar expands the app bar and sends index -1 to the current page.
        titleBar.setOnClickListener(v -> {
            appBarLayout.setExpanded(true);
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(-1);
            }
        });

        ViewUtils.addPressEffect(btnCollect);
        ViewUtils.addPressEffect(btnShare);
        ViewUtils.addPressEffect(btnReply);

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick(index -> {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof IndexListener) {
                ((IndexListener) fragment).onIndexSelected(index);
            }
        });

        // Cross-fades the two shadows as the app bar collapses: offset -150 of 300 gives both
        // alpha 0.5.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            verticalOffset = Math.abs(verticalOffset);
            float percent = (float) verticalOffset / appBarLayout1.getTotalScrollRange();
            viewShadow.setAlpha(1 - percent);
            viewShadowBottom.setAlpha(percent);
        });

        // Built over a header outside any adapter, so the row sets itself up as the adapter would.
        newsItem = new NewsItemFactory.NewsRecyclerItem(findViewCached(R.id.layout_news), false) {{
            onFindViews();
            onConfigViews(getContext());
        }};
        // Hides the divider line under the header row.
        findViewCached(R.id.view_line).setVisibility(View.INVISIBLE);
        bindNewsInfo();

        // Only a bean equal to the current one is taken over and rebound.
        addSubscription(RxBus.getInstance().toObservable(NewsEvent.class).subscribe(newsEvent -> {
            NewsBean newsBean = newsEvent.getNewsBean();
            if (newsBean != null && newsBean.equals(news)) {
                this.news = newsBean;
                bindNewsInfo();
            }
        }));

        addSubscription(NewsApi.getNewsDetail(news.getId()).subscribe(new ErrorHandlingSubscriber<NewsResponse>(this) {
            @Override
            public void onNext(NewsResponse response) {
                super.onNext(response);
                if (response.getNews() != null) {
                    // When equalsBody reports a difference, the fetched bean is broadcast and
                    // reaches this screen through its own NewsEvent subscription; otherwise it is
                    // stored and rebound directly.
                    if (!NewsBean.equalsBody(news, response.getNews())) {
                        RxBus.getInstance().post(new NewsEvent(response.getNews()));
                    } else {
                        NewsCommentActivity.this.news = response.getNews();
                        bindNewsInfo();
                    }
                }
            }
        }));
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_comment;
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs after the base back handling.
        animateLeftIn();
    }

    @OnClick({R.id.btn_reply, R.id.btn_collect, R.id.btn_share})
    @Override
    public void onClick(View v) {
        // Drops repeated clicks, then lets the base class handle the view before the cases here.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_reply:
                showReplyDialog();
                break;

            case R.id.btn_collect:

                // Collecting needs a login and a network. The state flips locally first, with the
                // count kept at zero or above, so uncollecting at 0 stays 0. The change is
                // broadcast before the request is sent.
                if (!ValidationUtils.checkLoggedIn() || !ValidationUtils.checkNetwork()) {
                    return;
                }
                news.setCollection(!news.isCollection());
                if (news.isCollection()) {
                    news.setCollectionCount(news.getCollectionCount() + 1);
                } else {
                    news.setCollectionCount(Math.max(0, news.getCollectionCount() - 1));
                }
                RxBus.getInstance().post(new NewsEvent(news));

                addSubscription(CollectionApi.toggleNewsCollection(news.getId(), news.isCollection())
                        .subscribe(new ErrorHandlingSubscriber(App.appContext)));
                break;

            case R.id.btn_share: {
                shareNews();
            }
            break;
        }
    }

    @Override
    public String getUid() {
        return String.valueOf(news.getId());
    }
}
