/*
 * Shows one discussion topic: a header with its title, post count and user count, and a paged list
 * of its posts. shouldCreate reads the topic from the intent and starts a cache load. initView
 * fills the header, and onFirstWindowFocus starts the first network load after 200 ms and listens
 * on RxBus for post changes. Pages of 20 come from PostApi.getPostsByTopicId; page 0 replaces
 * postList and later pages merge into it. postList is the adapter's data list, so each change to
 * it is followed by a matching adapter notify call.
 */
package com.allaren.alchemy.business.discussion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity;
import com.allaren.alchemy.business.discussion.item.PostItemFactory;
import com.allaren.alchemy.business.publish.PostPublishActivity;
import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.model.event.PostChangeEvent;
import com.allaren.alchemy.model.response.TopicDetailResponse;
import com.allaren.alchemy.network.PostApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.ui.UidProvider;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicDetailActivity extends BaseStateListActivity implements UidProvider {
    /**
     * Handed to the adapter with setDataList, so its contents and positions are exactly the
     * adapter's rows.
     */
    private final List<PostBean> postList = new ArrayList<>();
    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;
    /**
     * The last page requested. It is set before the response arrives and restored by onError.
     */
    private int currentPage = 0;
    private PostItemFactory postItemFactory;
    /**
     * Starts as the intent's copy. It is replaced by the server copy when a response carries one,
     * and its post count is adjusted locally by bus events.
     */
    TopicBean topic;
    @BindView(R.id.layout_title_bar)
    View titleBar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.view_top_background)
    View topBackground;
    @BindView(R.id.tv_post_count)
    TextView tvPostCount;
    @BindView(R.id.tv_user_count)
    TextView tvUserCount;

    /**
     * Needs a non-null topic, which shouldCreate checks.
     */
    private void refreshTopicInfo() {
        this.toolbarLayout.setTitle(this.topic.getContentProfile());
        // The counts are passed as format arguments to string resources rather than shown bare.
        this.tvPostCount.setText(getString(R.string.str_topic_post_count, Integer.valueOf(this.topic.getPostCount())));
        this.tvUserCount.setText(getString(R.string.str_topic_user_count, Integer.valueOf(this.topic.getUserCount())));
    }

    // Shows the cached posts of this topic while nothing has been loaded yet.
    private void loadCachedPosts() {
        // The cache key is a fixed prefix plus the topic id, so each topic has its own cached
        // list.
        addSubscription(DiskCacheManager.getInstance().getListAsync("post/getPostListByTopicId" + this.topic.getId(), PostBean.class, list -> {
            // The list is filled only while it is still empty, so a cache result that arrives
            // after a network page cannot overwrite it. The adapter may not exist yet, because
            // shouldCreate runs this early; initData hands postList to the adapter later in any
            // case.
            if (!isDestroyed() && this.postList.size() <= 0 && list != null && !list.isEmpty()) {
                this.postList.addAll(list);
                if (this.adapter != null) {
                    this.adapter.setDataList(this.postList);
                }
            }
        }));
    }

    /**
     * The topic travels as a Serializable extra under the data key that shouldCreate reads back.
     */
    public static void start(Activity from, TopicBean topicBean) {
        Intent intent = new Intent(from, TopicDetailActivity.class);
        intent.putExtra("android.intent.extra.data", topicBean);
        // A BaseActivity caller also gets its opening transition. Any other Activity caller
        // instead adds FLAG_ACTIVITY_NEW_TASK and plays no transition.
        if (from instanceof BaseActivity) {
            from.startActivity(intent);
            ((BaseActivity) from).overrideOpenTransition();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * Loads one page of this topic's posts and applies it to postList and the adapter; the result
     * branch depends on page, and page 0 means refresh.
     */
    private void loadPostPage(final int page) {
        // Saved for onError. For example, with currentPage 2 a load more asks for page 3; if it
        // fails, currentPage goes back to 2, so the next load more asks for page 3 again.
        final int lastPage = this.currentPage;
        this.currentPage = page;
        addSubscription(PostApi.getPostsByTopicId(this.topic.getId(), page, 20).subscribe(new ErrorHandlingSubscriber<TopicDetailResponse>(App.appContext, true) {
            public void onNext(TopicDetailResponse response) {
                super.onNext(response);
                List<PostBean> list = response.getPostList();
                // A topic in the response replaces the intent's copy, so the header shows the
                // server's counts.
                if (response.getTopic() != null) {
                    TopicDetailActivity.this.topic = response.getTopic();
                    TopicDetailActivity.this.refreshTopicInfo();
                }
                // A null list ends the refresh without touching postList.
                if (list == null) {
                    TopicDetailActivity.this.finishRefresh(0, false);
                } else if (page > 0) {
                    if (list.isEmpty()) {
                        TopicDetailActivity.this.loadMoreFinished(true);
                    } else {
                        ListDiffUtils.merge(TopicDetailActivity.this.postList, list, false, new ListDiffUtils.ListChangeListener() {
                            public void onItemChanged(int position) {
                                TopicDetailActivity.this.adapter.notifyDataItemChanged(position);
                            }

                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                TopicDetailActivity.this.adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                            }
                        });
                        TopicDetailActivity.this.loadMoreFinished(false);
                    }
                } else {
                    // Page 0 replaces the whole list, dropping any cached posts shown before.
                    TopicDetailActivity.this.postList.clear();
                    TopicDetailActivity.this.postList.addAll(list);
                    TopicDetailActivity.this.adapter.setDataList(TopicDetailActivity.this.postList);
                    TopicDetailActivity.this.finishRefresh(-1, false);
                    TopicDetailActivity.this.loadMoreFinished(false);
                }
            }

            public void onError(Throwable t) {
                super.onError(t);
                TopicDetailActivity.this.currentPage = lastPage;
                // A failed refresh shows the error state; a failed later page keeps the list and
                // marks load more as failed.
                if (page == 0) {
                    TopicDetailActivity.this.finishRefresh(0, true);
                } else {
                    TopicDetailActivity.this.adapter.loadMoreFailed();
                }
            }
        }));
    }

    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // Kept so the bus handler can compare its hashCode with an event's flag.
        this.postItemFactory = new PostItemFactory();
        adapter.addItemFactory(this.postItemFactory);
    }

    public void onLoadMore(RecyclerAdapter recyclerAdapter) {
        super.onLoadMore(recyclerAdapter);
        // Asks for the page after the last one requested; after a refresh currentPage is 0, so
        // this requests page 1.
        loadPostPage(this.currentPage + 1);
    }

    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无讨论", "", R.drawable.ic_state_empty_discussion);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    protected boolean shouldCreate() {
        // Reads the Serializable extra that start stores under the same key.
        this.topic = (TopicBean) getIntent().getSerializableExtra("android.intent.extra.data");
        // A missing topic makes shouldCreate return false, and no cache load starts.
        boolean ok = this.topic != null;
        if (ok) {
            loadCachedPosts();
        }
        return ok;
    }

    protected void initData(Bundle savedInstanceState) {
        // With a translucent status bar, the app bar is pushed down by the status bar height, the
        // status view gets the same padding at its bottom, and the top background gets status bar
        // padding.
        if (UiUtils.isTranslucentStatusSupported(this)) {
            StatusBarUtils.setTranslucentStatus(this);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) this.appBarLayout.getLayoutParams();
            params.topMargin = StatusBarUtils.getStatusBarHeight(App.appContext);
            getStatusView().setPadding(0, 0, 0, params.topMargin);
            StatusBarUtils.addStatusBarPadding(this.topBackground.getContext(), this.topBackground);
        }
        // postList may already hold cached posts; the loading state is shown only when it is still
        // empty.
        this.adapter.setDataList(this.postList);
        if (this.postList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A tap on the title bar expands the app bar and scrolls the list to the top.
        this.titleBar.setOnClickListener(view -> {
            this.appBarLayout.setExpanded(true);
            scrollToTop(5);
        });
        this.toolbarLayout.setCollapsedTitleTypeface(UiUtils.getTitleTypeface(this));
        this.toolbarLayout.setExpandedTitleTypeface(UiUtils.getTitleTypeface(this));
        // Relies on the topic set in shouldCreate.
        refreshTopicInfo();
    }

    public void onRefresh() {
        // Refresh always reloads from page 0.
        loadPostPage(0);
    }

    protected Class getPresenterClass() {
        return null;
    }

    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    protected boolean hasStableIds() {
        return true;
    }

    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();
        // The first load is delayed 200 ms after the window first gains focus.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);
        addSubscription(RxBus.getInstance().toObservable(PostChangeEvent.class).subscribe(event -> {
            PostBean bean = event.getPostBean();
            if (bean != null) {
                int action = event.getAction();
                // The match relies on PostBean's equals, since the event carries its own bean
                // instance.
                int index = this.postList.indexOf(bean);
                // For action 3, the post is removed and the count lowered only if it is in the
                // list. The empty state is shown whenever the list is empty, even if the post was
                // not found.
                if (action == 3) {
                    if (index >= 0) {
                        this.postList.remove(index);
                        this.adapter.notifyDataItemRemoved(index);
                        this.topic.setPostCount(this.topic.getPostCount() - 1);
                        refreshTopicInfo();
                    }
                    if (this.postList.isEmpty()) {
                        getStatusView().showEmpty();
                    }
                } else if (index >= 0) {
                    // Skip changes that this page's own item factory posted
                    if (event.getFlag() != this.postItemFactory.hashCode()) {
                        this.postList.set(index, bean);
                        this.adapter.notifyDataItemChanged(index);
                    }
                } else if (action == 2) {
                    List<TopicBean> tempList = bean.getTopics();
                    if (tempList != null) {
                        Iterator<TopicBean> it = tempList.iterator();
                        while (it.hasNext()) {
                            if (this.topic.equals(it.next())) {
                                this.topic.setPostCount(this.topic.getPostCount() + 1);
                                refreshTopicInfo();
                                this.postList.add(0, bean);
                                this.adapter.notifyDataSetChanged();
                                // Leaves the loading or empty state if the list had been showing
                                // one.
                                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                                    getStatusView().showContent();
                                    return;
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }));
    }

    public void onBackPressed() {
        super.onBackPressed();
        animateLeftIn();
    }

    @OnClick(R.id.btn_publish)
    void onClickPublish(View v) {
        // isRepeatClick drops a repeated tap on the publish button.
        if (!UiUtils.isRepeatClick(v)) {
            // Opens the publisher with null as the second argument and this topic as the third.
            PostPublishActivity.start(this, null, this.topic);
        }
    }

    public String getUid() {
        return this.topic != null ? this.topic.getId() : "null";
    }
}
