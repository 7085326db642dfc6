/*
 * Turns an activity into a RecyclerView list page with paging and a status view for the loading,
 * empty and error states. finishDuplicates finds recycler_view and gives it a layout manager, an
 * optional decoration and a RecyclerAdapter that the subclass fills through initAdapter. It then
 * either adds a 200dp status view to the list as an item, or wires the layout's own state_view
 * with retry, grid span lookup and scroll forwarding. refresh sets the loading flag, shows the
 * loading state on an empty list and calls loadData. The subclass must then call onLoadComplete,
 * which updates the status and clears the flag.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.allaren.adapter.ListAdapterCallback;
import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.loadmore.LoadMoreFactory;
import com.allaren.alchemy.loadmore.StatusFactory;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.ListScrollListener;
import com.allaren.alchemy.widget.helper.FixLinearLayoutManager;
import com.allaren.base.BasePresenter;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.widget.CommonStatusView;

/**
 * Description
 * 基础列表页，支持recyclerView、分页、空页面、错误页
 * 如果需要定制空页面，则必须在布局中设置R.id.state_view
 */
public abstract class BaseStateListActivity2<PresenterType extends BasePresenter> extends AlchemyBaseActivity<PresenterType> implements ListAdapterCallback {

    /**
     * Created in finishDuplicates; stays null if the layout has no recycler_view, which is why
     * loadMoreFinished and onDestroy check it.
     */
    protected RecyclerAdapter adapter;
    protected RecyclerView recyclerView;

    private CommonStatusView statusView;

    /**
     * Set by refresh and cleared only by onLoadComplete; while it is true, refresh returns false
     * without calling loadData.
     */
    private boolean loading;

    /**
     * Target of onScrollListener, set through setScrollListener or during setup when the activity
     * itself implements ListScrollListener.
     */
    private ListScrollListener scrollListener;
    /**
     * Forwards each scroll step to scrollListener, with the list's total offset from
     * UiUtils.getFirstItemOffset. It does nothing while no listener is set. It is attached only when
     * the layout supplies its own state_view.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dy, UiUtils.getFirstItemOffset(recyclerView));
            }
        }
    };

    /**
     * Keeps the status view in step with full refreshes. With no data and STATUS_CONTENT it switches to
     * empty; with data and any other status it switches back to normal. Only onChanged is
     * handled here.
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

    /**
     * Returns this so the call can be chained.
     */
    public BaseStateListActivity2 setScrollListener(ListScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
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
    public void onLoadComplete(long costTime, boolean error) {
        updateStatus(error);

        // Clears the flag that refresh checks, so the next refresh can start.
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
    protected void updateStatus(boolean error) {
        // Passes the count chosen by usesItemCount together with the error flag and leaves the
        // choice of state to CommonStatusView.updateStatus.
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
    protected boolean supportsLoadMore() {
        return true;
    }

    /**
     * 是否支持点击状态View重试
     * 默认true
     */
    protected boolean isRetryEnabled() {
        return true;
    }

    /**
     * 布局管理器
     * 默认是垂直的线性布局
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Reuses a layout manager already set on recyclerView and only otherwise creates a
        // vertical FixLinearLayoutManager; a grid set this way is what the GridLayoutManager check
        // in setup can detect.
        return recyclerView.getLayoutManager() == null ? new FixLinearLayoutManager(App.appContext, LinearLayoutManager.VERTICAL, false) : recyclerView.getLayoutManager();
    }

    /**
     * 设置分隔栏
     * 默认无
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected void finishDuplicates(Bundle savedInstanceState) {
        super.finishDuplicates(savedInstanceState);

        // The view must be found before createLayoutManager runs, because the default
        // implementation reads recyclerView.
        recyclerView = findViewCached(R.id.recycler_view);
        if (recyclerView == null) {
            ErrorLog.log("要使用BaseStateListActivity，必须在布局里面增加id为‘recycler_view’的RecyclerView");
            return;
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(createLayoutManager());
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // initAdapter runs before setAdapter so the subclass can configure the adapter first; the
        // observer that removes nothing until onDestroy is registered right after.
        adapter = new RecyclerAdapter(recyclerView, null);
        adapter.setHasStableIds(hasStableIds());
        initAdapter(recyclerView, adapter);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        if (supportsLoadMore()) {
            adapter.setLoadMoreFactory(new LoadMoreFactory(this));
        }

        // The presence of state_view picks the mode: without it the status view lives inside the
        // list as an item, with it the layout's view is used and the hooks below are wired.
        statusView = findViewCached(R.id.state_view);
        if (statusView == null) {
            // 布局中没有状态View时，作为列表的一项添加
            LayoutInflater inflater = getLayoutInflater();
            // recyclerView is passed only so layout params can be resolved (attachToRoot is
            // false); the height is then fixed at 200dp by the params below.
            statusView = (CommonStatusView) inflater.inflate(R.layout.common_empty_layout, recyclerView, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(200.0F));
            statusView.setLayoutParams(lp);
            // In this mode no retry listener, initStatusView call or scroll listener is set up.
            adapter.addStatusFactory(new StatusFactory(statusView), null);
        } else {
            if (isRetryEnabled()) {
                statusView.setOnRetryClickListener(v -> refresh());
            }

            initStatusView(statusView);

            // Only for a grid, each position's span width comes from adapter.getSpanSize.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.getSpanSize(position);
                    }
                });
            }

            getRecyclerView().addOnScrollListener(onScrollListener);
            // An activity that implements ListScrollListener receives scroll callbacks without
            // calling setScrollListener itself.
            if (this instanceof ListScrollListener) {
                setScrollListener((ListScrollListener) this);
            }
        }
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
    public void onDestroy() {
        super.onDestroy();

        getRecyclerView().setLayoutManager(null);

        // adapter is null when setup stopped early for lack of recycler_view, so the observer is
        // only removed when it could have been registered.
        if (adapter != null && adapter.hasObservers()) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    protected final CommonStatusView getStatusView() {
        // Looks up state_view lazily when the field is unset, but not once the activity is
        // destroyed, so the result can still be null.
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

    /**
     * 刷新数据
     *
     * @return 如果数据正在加载或者activity而destroy, 则返回false, 否则返回true
     */
    public boolean refresh() {
        // Rejects overlapping loads: a second call before onLoadComplete returns false and
        // loadData is not called again.
        if (loading || isDestroyed()) {
            return false;
        }

        // The loading state is shown only for an empty list, so refreshing a filled list keeps its
        // rows on screen.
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
}
