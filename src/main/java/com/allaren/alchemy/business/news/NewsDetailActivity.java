/*
 * Shows one news item in the inherited web view, with a bottom bar for collecting, sharing and
 * commenting. start puts the item into the intent, and shouldCreate reads it back; if it is
 * missing, the activity is not created. initData draws the bar from the item, listens for
 * NewsEvent posts about the same item, and fetches the detail. When the fetched body differs, it
 * posts a NewsEvent, which redraws this screen and any list that shows the item. Collect and
 * comment-count changes are posted the same way, so all open screens stay in step.
 */
package com.allaren.alchemy.business.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.business.other.ShareDialogFragment;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.response.NewsResponse;
import com.allaren.alchemy.network.CollectionApi;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.utils.network.ImageListenerAdapter;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.UidProvider;
import com.allaren.base.widget.font.TextView;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadResult;

public class NewsDetailActivity extends WebActivity implements UidProvider {

    /**
     * The link becomes the web URL and the title is left empty. The whole bean travels as a
     * Serializable extra under the key that shouldCreate reads.
     */
    public static void start(Activity activity, NewsBean newsBean) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("extra_url", newsBean.getLink());
        intent.putExtra("extra_title", "");
        intent.putExtra("android.intent.extra.data", newsBean);
        if (activity instanceof BaseActivity) {
            activity.startActivity(intent);
            ((BaseActivity) activity).overrideOpenTransition();
        } else {
            // This branch starts the activity with FLAG_ACTIVITY_NEW_TASK and without the custom
            // open transition, because the caller is not a BaseActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    // 新闻结构的内容
    private NewsBean news;
    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;
    @BindView(R.id.btn_collect)
    ImageView btnCollect;


    private void loadContent() {
        // A count of zero or less shows an empty label instead of "0".
        if (news.getCommentsCount() > 0) {
            tvCommentCount.setText(String.valueOf(news.getCommentsCount()));
        } else {
            tvCommentCount.setText("");
        }
        // Collected is drawn only for a logged-in user, even if the bean says the item is
        // collected.
        btnCollect.setSelected(news.isCollection() && UserSession.isLoggedIn());
    }

    private void shareNews() {
        // Builds a 200 by 200 thumbnail URL. An empty result means there is no image, and the
        // text-only branch below is taken.
        final String iconUrl = StringUtils.buildMediaUrl(news.getImgMedia(), 200, 200, true);

        final ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(news.getTitle(), StringUtils.buildNewsUrl(news.getId()), news.getContent());
        shareDialog.setShareIcon(this, R.drawable.ic_launcher);
        //没有缩略图时直接分享文字
        if (TextUtils.isEmpty(iconUrl)) {
            shareDialog.showDialog(getSupportFragmentManager());
        }
        //加载图片缩略图
        else {
            // The loading indicator stays up until notifyUpdate dismisses it and shows the dialog.
            showLoading();
            ImageLoader.with(this)
                    .load(iconUrl, new ImageListenerAdapter() {
                        @Override
                        public void notifyUpdate() {
                            super.notifyUpdate();
                            // The image may arrive after the activity has been destroyed. In that
                            // case nothing is dismissed or shown.
                            if (!NewsDetailActivity.this.isDestroyed()) {
                                NewsDetailActivity.this.dismissDialog();
                                shareDialog.showDialog(NewsDetailActivity.this.getSupportFragmentManager());
                            }
                        }

                        @Override
                        public void onCompleted(LoadResult result) {
                            // With no bitmap, the dialog keeps the launcher icon set above.
                            if (result.getBitmap() != null) {
                                shareDialog.setShareImage(NewsDetailActivity.this, result.getBitmap(), iconUrl);
                            }
                            super.onCompleted(result);
                        }
                    })
                    .commit();
        }
    }

    @Override
    protected boolean shouldCreate() {
        // Reads the bean that start stored. Returning false when it is absent stops the rest of
        // the setup, which relies on news being non-null.
        news = (NewsBean) getIntent().getSerializableExtra("android.intent.extra.data");
        return news != null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        ViewUtils.addPressEffect(btnCollect);
        ViewUtils.addPressEffect(findViewCached(R.id.btn_share));
        ViewUtils.addPressEffect(findViewCached(R.id.btn_comment));

        loadContent();

        // NewsEvent matching uses NewsBean.equals. A posted copy of this item replaces the field
        // and redraws the bar.
        addSubscription(RxBus.getInstance()
                .toObservable(NewsEvent.class)
                .subscribe(e -> {
                    NewsBean newsTemp = e.getNewsBean();
                    if (newsTemp != null && newsTemp.equals(news)) {
                        news = newsTemp;
                        loadContent();
                    }
                }));

        // Fetches the full detail of the item. This call is tied to this activity's subscriptions.
        addSubscription(NewsApi.getNewsDetail(news.getId())
                .subscribe(new ErrorHandlingSubscriber(this) {

                    private void handleResponse(NewsResponse newsResponse) {
                        super.onNext(newsResponse);
                        // An event is posted only when the body really differs. Through the
                        // subscriber above, that event also updates this screen.
                        if (newsResponse.getNews() != null && !NewsBean.equalsBody(news, newsResponse.getNews())) {
                            RxBus.getInstance()
                                    .post(new NewsEvent(newsResponse.getNews()));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((NewsResponse) o);
                    }
                }));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-in animation runs after super.onBackPressed has begun finishing the activity.
        animateLeftIn();
    }

    @Override
    @OnClick({R.id.btn_collect, R.id.btn_share, R.id.btn_comment})
    public void onClick(View v) {
        // A repeated click on the same view returns before any work is done.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_collect:
                //收藏
                if (!ValidationUtils.checkLoggedIn() || !ValidationUtils.checkNetwork()) {
                    return;
                }

                // The state is flipped locally before the request is sent, and the count follows
                // it. Example: uncollecting at count 0 gives max(0, -1) = 0, never -1.
                news.setCollection(!news.isCollection());
                if (news.isCollection()) {
                    news.setCollectionCount(news.getCollectionCount() + 1);
                } else {
                    news.setCollectionCount(Math.max(0, news.getCollectionCount() - 1));
                }
                RxBus.getInstance()
                        .post(new NewsEvent(news));

                // The request subscriber is built with the application context, so the result is
                // handled even if this activity is gone by then.
                addSubscription(CollectionApi.toggleNewsCollection(news.getId(), news.isCollection())
                        .subscribe(new ErrorHandlingSubscriber(App.appContext)));
                break;
            case R.id.btn_share:
                shareNews();
                break;
            case R.id.btn_comment:
                //上一个 Activity 若是当前新闻的评论页，直接回退
                Activity previousActivity = ActivityStackManager.getInstance()
                        .getPreviousActivity();
                // If the screen below is the comment page for this same news id, going back
                // reaches it without stacking a second comment page.
                if (previousActivity instanceof NewsCommentActivity) {
                    NewsCommentActivity commentActivity = (NewsCommentActivity) previousActivity;
                    if (commentActivity.getUid().equals(String.valueOf(news.getId()))) {
                        onBackPressed();
                        break;
                    }
                }

                NewsCommentActivity.start(this, news);
                break;
        }
    }

    @Override
    public String getUid() {
        // Returns the text "null" when there is no item, so callers that compare this value with
        // equals never get a null.
        return news == null ? "null" : String.valueOf(news.getId());
    }
}
