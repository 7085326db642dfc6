/*
 * Shows the news of one label as a paged list, with a banner that counts new items. onCreate reads
 * the label and fills the list from the disk cache. onViewCreated hands any cached items to the
 * adapter and subscribes to two event types: a new-news event feeds the banner count, and a
 * NewsEvent replaces a matching item in place. loadNews either replaces the list on refresh or
 * merges the next page after the last item's time. Tapping the banner hides it, scrolls to the top
 * and refreshes. The news list is shared by all these paths and is changed only on the UI thread.
 */
package com.allaren.alchemy.business.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.main.MainActivity;
import com.allaren.alchemy.business.news.item.NewsItemFactory;
import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.event.NewsEvent;
import com.allaren.alchemy.model.response.NewsListResponse;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.TextView;
import com.allaren.widget.layout.EnhancedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseStateListFragment implements IndexListener {

    @BindView(R.id.tv_push_new_notify)
    TextView tvNewNotify;

    /**
     * Set from the arguments in onCreate. loadNews does nothing while it is null.
     */
    private LabelBean label;
    /**
     * The same list object is given to the adapter, so changing it in place and sending a notify
     * call keeps the rows in step.
     */
    private List<NewsBean> news = new ArrayList<>();
    /**
     * Number of new items counted since the banner was last hidden.
     */
    private int newCount = 0;

    public static NewsListFragment newInstance(LabelBean labelBean) {
        NewsListFragment f = new NewsListFragment();

        Bundle args = new Bundle();
        args.putSerializable("android.intent.extra.data", labelBean);
        f.setArguments(args);

        return f;
    }

    /**
     * isInsert adds one to the count and shows the banner; otherwise the count resets to 0 and the
     * banner hides. smoothScroll chooses between an animation and an instant visibility change.
     * Example: three inserts show the count 3; one hide resets it to 0.
     */
    private void updateNewNotify(boolean isInsert, boolean smoothScroll) {
        if (isInsert) {
            ++newCount;
        } else if (newCount == 0) {
            return;
        } else {
            newCount = 0;
        }

        if (!isInsert) {// hide
            if (!smoothScroll) {
                tvNewNotify.setVisibility(View.INVISIBLE);
            } else {
                // Slides the banner down by its height plus its bottom margin, which moves it just
                // out of view, and only then makes it invisible.
                tvNewNotify.animate()
                        .translationY(((FrameLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight())
                        .withEndAction(() -> tvNewNotify.setVisibility(View.INVISIBLE))
                        .setDuration(400)
                        .start();
            }
        } else {// show
            tvNewNotify.setText(getString(R.string.push_new_notify, newCount));
            if (!smoothScroll) {
                tvNewNotify.setVisibility(View.VISIBLE);
            } else {
                // When the banner is already visible, only the text changes. If it had been pushed
                // down, it slides back to 0.
                if (tvNewNotify.getVisibility() == View.VISIBLE) {
                    if (tvNewNotify.getTranslationY() != 0) {
                        tvNewNotify.animate()
                                .translationY(0)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                    }
                } else {
                    tvNewNotify.setVisibility(View.VISIBLE);
                    // A hidden banner that still sits at 0 is first moved below the edge. Without
                    // this, the slide-up would have no distance to travel.
                    if (tvNewNotify.getTranslationY() == 0) {
                        tvNewNotify.setTranslationY(((FrameLayout.LayoutParams) tvNewNotify.getLayoutParams()).bottomMargin + tvNewNotify.getHeight());
                    }
                    tvNewNotify.animate()
                            .translationY(0)
                            .setInterpolator(UiUtils.overshootInterpolator)
                            .setDuration(500)
                            .start();
                }
            }
        }
    }

    private void addNewNews(NewsBean newsBean) {
        // The label check runs on a background thread, and the list checks and banner changes are
        // posted back to the UI thread.
        addSubscription(ThreadUtils.runInBackground(() -> {
            //检查是否不属于此列表或已经添加过，则忽略
            if (!isViewDestroyed() && newsBean != null && belongsToLabel(newsBean)) {
                ThreadUtils.runOnUiThread(() -> {
                    // The item is counted only when the list has at most 2 items, or when the item
                    // is at least as new as the third item, and only if it is not already in the
                    // list. Example: the third item's time is 1000; a new item at 900 is ignored,
                    // one at 1100 is counted.
                    if (!(news.size() <= 2 || newsBean.getCreateTime() >= news.get(2).getCreateTime())
                            || news.contains(newsBean)) {
                        return;
                    }
                    // The banner animates only when the user can see this page. Otherwise it
                    // appears at once.
                    if (isVisibleToUser && isResumed()) {
                        updateNewNotify(true, true);
                    } else {
                        updateNewNotify(true, false);
                    }
                });
            }
        }));
    }

    /**
     * Updates an item that is already in the list, such as a changed collect state posted by the
     * detail screen. The label check runs in the background, and the list change runs on the UI
     * thread.
     */
    private void updateNews(NewsBean newsBean) {
        addSubscription(ThreadUtils.runInBackground(() -> {
            if (!isViewDestroyed() && belongsToLabel(newsBean)) {
                ThreadUtils.runOnUiThread(() -> {
                    // indexOf depends on NewsBean.equals, so an updated copy finds the old row. An
                    // item that is not in the list is ignored.
                    int index = news.indexOf(newsBean);
                    if (index >= 0) {
                        news.set(index, newsBean);
                        adapter.notifyDataItemChanged(index);
                    }
                });
            }
        }));
    }

    /**
     * 加载新闻列表
     *
     * @param loadMore 是否是 load more，否则是重刷
     */
    private void loadNews(boolean loadMore) {
        if (label == null) {
            return;
        }

        // A refresh sends time 0. A load-more sends the time of the last item, so the next page
        // continues after it.
        long lastTime = 0;
        if (loadMore && news.size() > 0) {
            lastTime = news.get(news.size() - 1).getCreateTime();
        }

        // A refresh with a network connection hides the banner and resets its count.
        if (!loadMore && NetworkMonitor.getInstance().isAvailable()) {
            updateNewNotify(false, true);
        }

        // Requests pages of 20 items. loadMore is passed to the request as well.
        addSubscription(NewsApi.getNewsListByLabel(label.getId(), lastTime, 20, loadMore)
                .subscribe(new ErrorHandlingSubscriber(App.appContext, true) {

                    private void handleResponse(NewsListResponse newsListResponse) {
                        super.onNext(newsListResponse);

                        List<NewsBean> newsBeans = newsListResponse.getNewsList();
                        // A null list ends the refresh, called with 0, and leaves the current
                        // items as they are.
                        if (newsBeans == null) {
                            finishRefresh(0, false);
                        } else if (loadMore) {
                            // An empty next page reports load-more as finished with true; a
                            // non-empty page reports false.
                            if (newsBeans.size() == 0) {
                                loadMoreFinished(true);
                            } else {
                                // Merges the page into the existing list and reports each changed
                                // row or inserted range to the adapter. Rows that did not change
                                // are not redrawn.
                                ListDiffUtils.merge(news, newsBeans, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyDataItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int positionStart, int itemCount) {
                                        adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                                    }
                                });

                                loadMoreFinished(false);
                            }
                        } else {
                            // A refresh replaces the whole contents but keeps the same list
                            // object, then hands it back to the adapter.
                            news.clear();
                            news.addAll(newsBeans);
                            adapter.setDataList(news);

                            finishRefresh(-1, false);
                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed load-more shows the retry in the load-more row. A failed refresh
                        // finishes with the error flag set.
                        if (loadMore) {
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0, true);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((NewsListResponse) o);
                    }
                }));
    }

    /**
     * An item with no labels never belongs. Otherwise it belongs when its labels contain this
     * fragment's label, by LabelBean equality.
     */
    private boolean belongsToLabel(NewsBean newsBean) {
        return newsBean.getLabels() != null && newsBean.getLabels() != null && newsBean.getLabels().contains(label);
    }

    /**
     * The cache key is per label, so each label page reads its own stored list.
     */
    private void loadCachedNews() {
        addSubscription(DiskCacheManager.getInstance()
                .getListAsync("news/getNewsList/label" + label.getId(), NewsBean.class, (newsBeanList) -> {
                    // Cached items are used only while the list is still empty and the view still
                    // exists, so they never overwrite network data.
                    if (!isViewDestroyed() && news.size() <= 0 && newsBeanList != null && newsBeanList.isEmpty() == false) {
                        news.addAll(newsBeanList);
                        // The adapter may not exist yet because this runs from onCreate.
                        // onViewCreated then gives it the filled list.
                        if (adapter != null) {
                            adapter.setDataList(news);
                        }
                    }
                }));
    }

    @Override
    public void onIndexSelected(int curIndex) {
        // Selecting this page again scrolls it back to the top.
        scrollToTop(12);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void setupRecyclerView(RecyclerView rv, RecyclerAdapter adapter) {
        adapter.addItemFactory(new NewsItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        loadNews(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无新闻", "", R.drawable.ic_state_empty_default);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);

        statusView.setLoadingLayout(R.layout.loading_news_shimmer_layout);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadNews(false);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected boolean isRawItemCount() {
        return true;
    }

    @OnClick({R.id.tv_push_new_notify})
    void onClick(View v) {
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_push_new_notify:
                // The banner hides with animation before the list scrolls up and reloads.
                updateNewNotify(false, true);
                scrollToTop(12);
                refresh();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        label = (LabelBean) getArguments().getSerializable("android.intent.extra.data");

        loadCachedNews();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = getRecyclerView();

        // Inside MainActivity the bottom bar covers the end of the list. Extra bottom padding of
        // the bar's height keeps the last rows reachable.
        if (getActivity() instanceof MainActivity) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));
        }


        recyclerView.setItemViewCacheSize(3);
        recyclerView.setHasFixedSize(true);
        if (recyclerView instanceof EnhancedRecyclerView) {
            ((EnhancedRecyclerView) recyclerView).setEnhanced(true);
        }

        // An empty list shows the loading state. Items already taken from the cache appear at
        // once.
        if (news.isEmpty()) {
            getStatusView().showLoading(); // show loading view
        } else {
            adapter.setDataList(news);
        }

        // Two different NewsEvent classes are used here. The news-package event signals a new item
        // for the banner; the other marks a changed item.
        addSubscription(RxBus.getInstance()
                .toObservable(com.allaren.alchemy.model.event.news.NewsEvent.class)
                .subscribe(e -> addNewNews(e.getNewsBean())));

        addSubscription(RxBus.getInstance()
                .toObservable(NewsEvent.class)
                .subscribe(e -> updateNews(e.getNewsBean())));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // The first data load waits 200 ms after the page first becomes visible. It is added as a
        // subscription so it belongs to this fragment's subscriptions.
        addSubscription(ThreadUtils.postDelayed(() -> loadData(false), 200));
    }

}
