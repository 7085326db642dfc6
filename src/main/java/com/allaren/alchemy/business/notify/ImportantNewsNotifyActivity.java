/*
 * Lists important news on a list screen with status views, filling it first from a per-user disk
 * cache and then from NewsApi. shouldCreate starts the cache read, initView shows the cached list
 * or a loading state, and loadData(false) runs 200 ms after the first window focus. A refresh
 * replaces newsList with the first page; load-more asks for items after the last item's createTime
 * and merges them in. newsList is the list handed to the adapter, so its contents and the adapter
 * notifications have to change together.
 */
package com.allaren.alchemy.business.notify;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity;
import com.allaren.alchemy.business.notify.item.ImportNewsItemFactory;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.ImportNewsBean;
import com.allaren.alchemy.model.response.ImportNewsListResponse;
import com.allaren.alchemy.network.NewsApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

public class ImportantNewsNotifyActivity extends BaseStateListActivity {

    /**
     * Filled by the cache, by a refresh or by merges; the same instance is given to the adapter.
     */
    private List<ImportNewsBean> newsList = new ArrayList<>();

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // Each row is built by ImportNewsItemFactory.
        adapter.addItemFactory(new ImportNewsItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);

        // The first network load starts with the first load-more request.
        loadNews(true);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.showEmpty("还没有收到要闻", "", R.drawable.ic_state_empty_default);
        statusView.showError("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.showNoNetwork("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected boolean shouldCreate() {
        // The cache read starts before super.shouldCreate, so its result may arrive before or
        // after initView; loadCachedNews handles both cases.
        loadCachedNews();

        return super.shouldCreate();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_import_news);
        findViewCached(R.id.title_bar).setOnClickListener(v -> {
            // Tapping the title bar scrolls the list back to the top.
            scrollToTop(8);
        });

        // If the cache has already filled the list it is shown at once; otherwise a loading state
        // stays until data arrives.
        if (newsList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(newsList);
        }
    }

    private void loadNews(boolean loadMore) {
        // Only loadMore with a non-empty list passes the last item's createTime. Everything else
        // passes 0, for example when onRefresh replaces the list. The page size is 20.
        long sinceTime = loadMore && newsList.size() > 0 ? newsList.get(newsList.size() - 1)
                .getCreateTime() :
                0L;

        addSubscription(NewsApi.getImportantNews(sinceTime, 20, loadMore)
                .subscribe(new ErrorHandlingSubscriber<ImportNewsListResponse>(App.appContext, true) {
                    @Override
                    public void onNext(ImportNewsListResponse response) {
                        super.onNext(response);

                        List<ImportNewsBean> list = response.getImportantNewsList();
                        if (list == null) {
                            // A null list ends the refresh without the error flag and leaves the
                            // current items.
                            finishRefresh(0L, false);
                        } else if (loadMore) {
                            // For loadMore, an empty result leaves the list and enables
                            // load-more. A non-empty result is merged through merge, which
                            // reports changed items and the inserted range to the adapter.
                            if (list.size() == 0) {
                                ImportantNewsNotifyActivity.this.loadMoreFinished(true);
                            } else {
                                ListDiffUtils.merge(newsList,
                                        list,
                                        false,
                                        new ListDiffUtils.ListChangeListener() {
                                            @Override
                                            public void onItemChanged(int adapterFirstPos) {
                                                adapter.notifyItemChanged(adapterFirstPos);
                                            }

                                            @Override
                                            public void onItemRangeInserted(int adapterFirstPos,
                                                                           int size) {
                                                adapter.notifyItemRangeInserted(adapterFirstPos,
                                                        size);
                                            }
                                        });

                                ImportantNewsNotifyActivity.this.loadMoreFinished(false);
                            }
                        } else {
                            // Clearing and refilling keeps the same list instance the adapter
                            // already holds.
                            newsList.clear();
                            newsList.addAll(list);

                            adapter.setDataList(newsList);

                            finishRefresh(-1L, false);
                            ImportantNewsNotifyActivity.this.loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // On error, loadMore shows the retry in the load-more row, and the other
                        // path finishes the refresh with the error flag set.
                        if (loadMore) {
                            // The row stays in place and offers a retry.
                            adapter.loadMoreFailed();
                        } else {
                            finishRefresh(0L, true);
                        }
                    }
                }));
    }

    private void loadCachedNews() {
        // The cache key is the fixed path followed by the user id, so each user reads a separate
        // cached list.
        addSubscription(DiskCacheManager.getInstance()
                .getListAsync("importantNews/getImportantNewsList" + UserSession.getUid(),
                        ImportNewsBean.class,
                        (list) -> {

                            // Skipped when the activity is destroyed or the list already has
                            // items, for example when a network result came first, so cached data
                            // never replaces fresher data.
                            if (ImportantNewsNotifyActivity.this.isDestroyed() ||
                                    newsList.size() > 0) {
                                return;
                            }

                            if (list != null && !list.isEmpty()) {
                                newsList.addAll(list);
                                // When adapter is still null, newsList keeps the items; if
                                // initView runs afterwards, its non-empty branch hands them over.
                                if (adapter != null) {
                                    adapter.setDataList(newsList);
                                }
                            }
                        }));
    }

    @Override
    public void onRefresh() {
        // A refresh always loads the first page, because loadNews passes a since time of 0 when
        // loadMore is false.
        loadNews(false);
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnimation();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();

        // The first load waits 200 ms after the window first gains focus.
        ThreadUtils.postDelayed(() -> loadData(false), 200L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }
}
