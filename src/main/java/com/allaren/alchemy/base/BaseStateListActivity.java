/*
 * Adds a RecyclerView (recycler_view) and a CommonStatusView (state_view) to the refresh activity,
 * and moves the status view between loading, empty, content and error as data arrives.
 * finishDuplicates builds the list, the adapter, the optional load-more footer and the retry
 * handler. loadData is the single entry for reloading: the loading flag blocks overlapping loads
 * until finishRefresh clears it, turns pull-to-refresh back on and updates the status view from
 * the data count and error flag. Subclasses fill the adapter in onRefresh, and loading stays true
 * until they call finishRefresh.
 */
package com.allaren.alchemy.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import com.allaren.adapter.ListAdapterCallback;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.loadmore.LoadMoreFactory;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.ScrollListener;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.base.BasePresenter;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.widget.CommonStatusView;

/**
 * @describe BaseRefreshActivity的容器类，作为recyclerView的辅助类
 */

public abstract class BaseStateListActivity<PresenterType extends BasePresenter> extends BaseRefreshActivity<PresenterType>
        implements ListAdapterCallback {

    private CommonStatusView statusView;
    protected RecyclerView recyclerView;
    protected RecyclerAdapter adapter;

    /**
     * Set when loadData starts a load and cleared only by finishRefresh; while it is true,
     * loadData and refresh return false.
     */
    private boolean loading;
    /**
     * Receives each scroll's dy and the first item's offset from scrollListener; it is set
     * automatically when the activity itself implements ScrollListener.
     */
    private ScrollListener scrollCallback;

    public BaseStateListActivity setScrollCallback(ScrollListener scrollCallback) {
        this.scrollCallback = scrollCallback;
        return this;
    }

    protected void scrollToTop(int maxSmoothRange) {
        UiUtils.scrollToTop(recyclerView, maxSmoothRange);
    }

    @Override
    public void finishRefresh(long delay, boolean error) {
        // A delay of -1 means the default of 400 ms. For example, finishRefresh(-1, false) waits
        // 400 ms, while finishRefresh(0, true) finishes at once and reports an error.
        super.finishRefresh(delay == -1 ? 400L : delay, error);
        updateStatusView(error);
        // Turns the pull gesture back on after loadData or a retry click turned it off.
        setRefreshEnabled(true);

        loading = false;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollCallback != null) {
                scrollCallback.onScrolled(recyclerView, dy, UiUtils.getFirstItemOffset(recyclerView));
            }
        }
    };

    /**
     * Only onChanged is overridden, so only whole-data notifications such as notifyDataSetChanged
     * switch between empty and content; item-range notifications leave the status view alone.
     * Empty replaces only the content state, so a loading or error state is kept.
     */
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
    protected void finishDuplicates(Bundle savedInstanceState) {
        super.finishDuplicates(savedInstanceState);

        recyclerView = findViewCached(R.id.recycler_view);

        // If the list is missing, setup stops here and adapter stays null.
        if (recyclerView == null) {
            ErrorLog.error("要使用BaseStateListActivity，必须在布局里面增加id为‘recycler_view’的RecyclerView");
            return;
        }

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(createLayoutManager());

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }

        adapter = new RecyclerAdapter(recyclerView, null);
        adapter.setHasStableIds(hasStableIds());
        // setupRecyclerView receives the adapter before setAdapter, so the subclass configures it
        // before the list is attached.
        setupRecyclerView(recyclerView, adapter);
        recyclerView.setAdapter(adapter);

        // Lets notifyDataSetChanged update the status view; onDestroy removes this observer.
        adapter.registerAdapterDataObserver(dataObserver);

        // This is read once here; loadMoreFinished then ends each load-more request.
        if (isLoadMoreEnabled()) {
            adapter.setLoadMoreFactory(new LoadMoreFactory(this));
        }

        statusView = findViewCached(R.id.state_view);

        // Without the status view, setup stops here, so no retry handler, span lookup or scroll
        // listener is installed.
        if (statusView == null) {
            ErrorLog.error("要使用BaseStateListActivity，必须在布局里面增加id为‘state_view’的CommonStatusView");
            return;
        }

        if (isRetryEnabled()) {
            // A retry turns off the pull gesture and goes through refresh, so it respects the
            // loading guard in loadData.
            statusView.setOnRetryClickListener(v -> {
                setRefreshEnabled(false);
                refresh();
            });
        }

        setupStatusView(statusView);

        // Span sizes come from the adapter instead of the default of one column per item.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return adapter.getSpanSize(position);
                        }
                    });
        }

        getRecyclerView().addOnScrollListener(scrollListener);

        if (this instanceof ScrollListener) {
            setScrollCallback((ScrollListener) this);
        }
    }

    protected abstract void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter);

    protected abstract void setupStatusView(CommonStatusView statusView);

    /**
     * Passes the current data count and the error flag; CommonStatusView picks the state from
     * them.
     */
    protected void updateStatusView(boolean error) {
        statusView.updateStatus(getDataCount(), error);
    }

    /**
     * Returns whether a load began. A load is refused while loading is true or the activity is
     * destroyed.
     */
    public final boolean loadData(boolean stateLoading) {
        boolean started = false;

        if (!loading && !isDestroyed()) {
            // With data already shown and stateLoading true, the pull header runs the refresh;
            // loading is set only if it started, so if the layout is already Refreshing nothing
            // changes and false is returned.
            if (getDataCount() > 0 && stateLoading) {
                // Calls super because refresh is overridden to call loadData, which would
                // recurse.
                started = super.refresh();

                if (started) {
                    loading = true;
                }
            } else {
                // Otherwise, when the list is empty or stateLoading is false, pull is turned off,
                // the loading state is shown only for an empty list, and onRefresh runs
                // synchronously.
                setRefreshEnabled(false);
                if (getDataCount() == 0) {
                    statusView.showLoading();
                }

                // Set before onRefresh so that a finishRefresh called synchronously inside
                // onRefresh clears the flag last and is not overwritten.
                loading = true;

                onRefresh();

                started = true;
            }
        }

        return started;
    }

    /**
     * Ends the current load-more request on the adapter; does nothing before setup has created the
     * adapter.
     */
    public void loadMoreFinished(boolean end) {
        if (adapter != null) {
            adapter.loadMoreFinished(end);
        }
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public final boolean refresh() {
        // Every caller, including the retry click, goes through loadData(true) and its loading
        // guard.
        return loadData(true);
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {

    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Keeps a layout manager set in the layout file; otherwise uses a vertical, non-reversed
        // FixLinearLayoutManager on the application context.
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
        // The empty/content switch, the loadData branches and updateStatusView all depend on this
        // count.
        return isRawItemCount() ? adapter.getItemCount() : adapter.getDataItemCount();
    }

    protected final CommonStatusView getStatusView() {
        // Lazy lookups are skipped once the activity is destroyed.
        if (statusView == null && !isDestroyed()) {
            statusView = findViewCached(R.id.state_view);
        }

        return statusView;
    }

    protected final RecyclerView getRecyclerView() {
        if (recyclerView == null && !isDestroyed()) {
            recyclerView = findViewCached(R.id.recycler_view);
        }

        return recyclerView;
    }

    protected boolean hasStableIds() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the observer that finishDuplicates registered, but only while the adapter
        // reports any observers.
        if (adapter != null && adapter.hasObservers()) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected boolean isRetryEnabled() {
        return true;
    }
}
