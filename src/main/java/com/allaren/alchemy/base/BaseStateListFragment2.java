/*
 * Fragment form of the list page, which needs both recycler_view and state_view in the layout and
 * stops with a logged error if either is missing. onViewCreated sets the layout manager and
 * decoration, then the status view with retry and initStatusView, then the adapter with load-more,
 * the data observer and scroll forwarding. refresh sets the loading flag, shows loading on an
 * empty list and calls loadData; the subclass reports back through onLoadComplete. The observer is
 * removed in onDestroyView.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allaren.adapter.ListAdapterCallback;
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
 * Description
 * 基础列表页，支持recyclerView、分页、空页面、错误页
 * 布局中必须包含R.id.recycler_view与R.id.state_view
 */
public abstract class BaseStateListFragment2<PresenterType extends BasePresenter> extends AlchemyBaseFragment<PresenterType> implements ListAdapterCallback {

    protected RecyclerAdapter adapter;
    protected RecyclerView recyclerView;

    private CommonStatusView statusView;

    /**
     * Set by refresh and cleared only by onLoadComplete; while true, refresh returns false.
     */
    private boolean loading;

    /**
     * Set through setScrollListener, or in onViewCreated when the fragment itself implements
     * ScrollListener.
     */
    private ScrollListener scrollListener;
    /**
     * Forwards each scroll step to scrollListener.onScrolled2, with the total offset from
     * UiUtils.getFirstItemOffset. It does nothing while no listener is set.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollListener != null) {
                scrollListener.onScrolled2(recyclerView, dy, UiUtils.getFirstItemOffset(recyclerView));
            }
        }
    };

    /**
     * Full refreshes with no data and STATUS_CONTENT switch to empty. Data with any other status
     * switches back to normal. Only onChanged is handled.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if (getDataCount() == 0) {
                if (getStatusView().getViewStatus() == CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showEmpty();
                }
            } else if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                getStatusView().showContent();
            }
        }
    };

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 返回true表示使用 {@link RecyclerAdapter#getItemCount()}，否则使用 {@link RecyclerAdapter#getDataItemCount()}
     */
    protected boolean usesItemCount() {
        return false;
    }

    /**
     * 此方法由子类在获取数据后主动调用，必须调用，用于修改空页面状态
     */
    public void onLoadComplete(boolean error) {
        updateStatus(error);

        loading = false;
    }

    /**
     * 必须实现，初始化View
     */
    protected abstract void initAdapter(RecyclerView recyclerView, RecyclerAdapter adapter);

    /**
     * 必须实现，初始化状态View
     */
    protected abstract void initStatusView(CommonStatusView statusView);

    /**
     * 根据数据个数更新状态View
     */
    private void updateStatus(boolean error) {
        // Private here, so subclasses cannot change how the status is updated; statusView is set
        // in onViewCreated.
        statusView.updateStatus(getDataCount(), error);
    }

    /**
     * 结束一次加载更多：end 为 true 时没有更多页
     */
    public void loadMoreFinished(boolean end) {
        if (adapter != null) {
            adapter.loadMoreFinished(end);
        }
    }

    /**
     * 是否支持 {@link RecyclerView.Adapter#hasStableIds()}
     * 默认返回false
     */
    protected boolean hasStableIds() {
        return false;
    }

    /**
     * 是否支持加载更多
     * 默认true
     */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * 布局管理器
     * 默认是垂直的线性布局
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Keeps a layout manager already on recyclerView and only otherwise creates a vertical
        // FixLinearLayoutManager.
        return recyclerView.getLayoutManager() == null ? new FixLinearLayoutManager(App.appContext, LinearLayoutManager.VERTICAL, false) : recyclerView.getLayoutManager();
    }

    /**
     * 设置分隔栏
     * 默认无
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * 获取实际数据个数
     */
    private int getDataCount() {
        return usesItemCount() ? adapter.getItemCount() : adapter.getDataItemCount();
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {

    }

    @Override
    protected Class<PresenterType> getPresenterClass() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView so the observer stops before the view is torn down.
        if (adapter != null && adapter.hasObservers()) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.onDestroyView();
    }

    protected final CommonStatusView getStatusView() {
        // Lookups are guarded by rootView; once the view is gone the field may stay null.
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

    /**
     * 刷新数据
     *
     * @return 如果数据正在加载或者页面已销毁, 则返回false, 否则返回true
     */
    public boolean refresh() {
        // Rejects overlapping loads and loads after the fragment's lifecycle is destroyed.
        if (loading || isLifecycleDestroyed()) {
            return false;
        }

        if (getDataCount() <= 0) {
            statusView.showLoading();
        }

        loading = true;
        loadData();
        return true;
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = findViewCached(R.id.recycler_view);
        if (recyclerView == null) {
            ErrorLog.log("要使用BaseStateListFragment，必须在布局里面增加id为‘recycler_view’的RecyclerView");
            return;
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(createLayoutManager());
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        // Unlike the activity there is no fallback list item; returning here leaves adapter null,
        // which loadMoreFinished and onDestroyView check for.
        statusView = findViewCached(R.id.state_view);
        if (statusView == null) {
            ErrorLog.log("要使用BaseStateListFragment，必须在布局里面增加id为‘state_view’的CommonStatusView");
            return;
        }
        // Retry is always wired here; the fragment has no isRetryEnabled hook.
        statusView.setOnRetryClickListener(v -> refresh());
        initStatusView(statusView);

        // The adapter is built after the status view, so initStatusView runs before initAdapter in
        // this class.
        adapter = new RecyclerAdapter(recyclerView, null);
        adapter.setHasStableIds(hasStableIds());
        initAdapter(recyclerView, adapter);
        recyclerView.setAdapter(adapter);
        if (isLoadMoreEnabled()) {
            adapter.setLoadMoreFactory(new LoadMoreFactory(this));
        }
        adapter.registerAdapterDataObserver(dataObserver);

        // Scroll forwarding is always attached; the fragment is picked up as the listener when it
        // implements ScrollListener.
        getRecyclerView().addOnScrollListener(onScrollListener);
        if (this instanceof ScrollListener)
            setScrollListener((ScrollListener) this);
    }
}
