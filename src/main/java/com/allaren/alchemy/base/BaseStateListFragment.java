/*
 * Builds, in onViewCreated, a RecyclerView (recycler_view), a CommonStatusView (state_view) with
 * default error and no-network texts, and an adapter whose load-more helper is also started early
 * by a scroll listener near the end of the list. loadData guards against overlapping loads with
 * the loading flag; finishRefresh clears it, turns pull back on and updates the status view.
 * Pull-to-refresh is off from view creation until a finishRefresh call. Each view creation builds
 * a new adapter, and onDestroyView detaches the data observer from the old one.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.allaren.adapter.ListAdapterCallback;
import com.allaren.adapter.LoadMoreHelper;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.loadmore.LoadMoreFactory;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.base.BasePresenter;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.widget.CommonStatusView;

/**
 * @describe BaseRefreshFragment的容器类，作为recyclerView的辅助类
 */

public abstract class BaseStateListFragment<PresenterType extends BasePresenter> extends BaseRefreshFragment<PresenterType>
        implements ListAdapterCallback {

    private CommonStatusView statusView;
    protected RecyclerView recyclerView;
    protected RecyclerAdapter adapter;
    private LoadMoreHelper loadMoreHelper;

    /**
     * Set by loadData and cleared only by finishRefresh; isLoading exposes it.
     */
    protected boolean loading;
    private ScrollListener scrollCallback;

    public BaseStateListFragment setScrollCallback(ScrollListener scrollCallback) {
        this.scrollCallback = scrollCallback;
        return this;
    }

    @Override
    public void finishRefresh(long delay, boolean error) {
        // A delay of -1 means the default of 500 ms; for example, finishRefresh(-1, false) waits
        // 500 ms, while a delay of 0 ends at once.
        super.finishRefresh(delay == -1 ? 500L : delay, error);
        updateStatusView(error);
        setRefreshEnabled(true);

        loading = false;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollCallback != null) {
                // Passes dy and the first item's offset to the callback's onScrolled2.
                scrollCallback.onScrolled2(recyclerView, dy, UiUtils.getFirstItemOffset(recyclerView));
            }
        }
    };

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // 状态0表示正在显示内容
            if (getDataCount() == 0) {
                if (getStatusView().getViewStatus() == CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showEmpty();
                }
            } else {
                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showContent();
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull stays off until a finishRefresh call turns it back on.
        setRefreshEnabled(false);

        recyclerView = findView(R.id.recycler_view);

        if (recyclerView == null) {
            ErrorLog.error("要使用BaseStateListFragment，必须在布局里面增加id为‘recycler_view’的RecyclerView");
            return;
        }

        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are turned on only when the animator is a SimpleItemAnimator; other
        // animators are left as they are.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(true);
        }

        recyclerView.setLayoutManager(createLayoutManager());

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        statusView = findView(R.id.state_view);

        if (statusView == null) {
            ErrorLog.error("要使用BaseStateListFragment，必须在布局里面增加id为‘state_view’的CommonStatusView");
            // Returning here, before the adapter is built, leaves adapter null.
            return;
        }

        // Unlike the activity, the retry handler is always installed; it goes through refresh and
        // the loading guard.
        statusView.setOnRetryClickListener(v -> {
            setRefreshEnabled(false);
            refresh();
        });

        // Set before setupStatusView so a subclass can replace these texts and icons.
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);

        setupStatusView(statusView);

        adapter = new RecyclerAdapter(recyclerView, null);
        adapter.setHasStableIds(hasStableIds());
        setupRecyclerView(recyclerView, adapter);
        recyclerView.setAdapter(adapter);

        if (isLoadMoreEnabled()) {
            // The helper is kept so the scroll listener below can start a load itself.
            loadMoreHelper = adapter.setLoadMoreFactory(new LoadMoreFactory(this));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // 向下滑动且接近列表末尾时提前加载更多
                    if (dy > 0 && loadMoreHelper != null && loadMoreHelper.getFooter().getStatus() == 0
                            && layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getDataCount() - 5) {
                        loadMoreHelper.loadMore();
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        // A new adapter and registration come with each view; onDestroyView detaches the observer
        // again.
        adapter.registerAdapterDataObserver(dataObserver);

        getRecyclerView().addOnScrollListener(scrollListener);

        if (this instanceof ScrollListener) {
            setScrollCallback((ScrollListener) this);
        }
    }

    protected abstract void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter);

    protected abstract void setupStatusView(CommonStatusView statusView);

    private void updateStatusView(boolean error) {
        statusView.updateStatus(getDataCount(), error);
    }

    public final boolean loadData(boolean stateLoading) {
        boolean started = false;

        // The same guard as the activity, with isFragmentDestroyed in place of isDestroyed.
        if (!loading && !isFragmentDestroyed()) {
            if (getDataCount() > 0 && stateLoading) {
                // Calls super because refresh here calls loadData, which would recurse; the pull
                // header runs the refresh, or onRefresh is posted when there is no layout.
                started = super.refresh();

                if (started) {
                    loading = true;
                }
            } else {
                setRefreshEnabled(false);
                if (getDataCount() == 0) {
                    statusView.showLoading();
                }

                // Set before onRefresh so that a synchronous finishRefresh inside it clears the
                // flag last.
                loading = true;

                onRefresh();

                started = true;
            }
        }

        return started;
    }

    public void scrollToTop(int maxSmoothRange) {
        UiUtils.scrollToTop(recyclerView, maxSmoothRange);
    }

    public void loadMoreFinished(boolean end) {
        if (adapter != null) {
            adapter.loadMoreFinished(end);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public final boolean refresh() {
        // Routes every refresh, including retry clicks, through loadData(true) and its guard.
        return loadData(true);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {

    }

    public boolean isLoading() {
        return loading;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Keeps a layout manager set in the layout file; otherwise uses a vertical, non-reversed
        // FixLinearLayoutManager.
        return recyclerView.getLayoutManager() == null ? new FixLinearLayoutManager(App.appContext, OrientationHelper.VERTICAL, false)
                : recyclerView.getLayoutManager();
    }

    /**
     * 为true时使用adapter的全部条目数，不做过滤
     */
    protected boolean isRawItemCount() {
        return false;
    }

    private int getDataCount() {
        // Both the early load-more threshold and the empty/content switch use this count.
        return isRawItemCount() ? adapter.getItemCount() : adapter.getDataItemCount();
    }

    protected final CommonStatusView getStatusView() {
        // Looks the view up again only while rootView is set.
        if (statusView == null && rootView != null) {
            statusView = findView(R.id.state_view);
        }

        return statusView;
    }

    protected final RecyclerView getRecyclerView() {
        if (recyclerView == null && rootView != null) {
            recyclerView = findView(R.id.recycler_view);
        }

        return recyclerView;
    }

    protected boolean hasStableIds() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Detached here because the next onViewCreated registers the same observer on a new
        // adapter.
        if (adapter != null && adapter.hasObservers()) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.onDestroyView();
    }

    /**
     * 刷新adapter里面的数据
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }
}
