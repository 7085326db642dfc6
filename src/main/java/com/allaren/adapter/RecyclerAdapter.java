package com.allaren.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter made of item factories. Rows run: enabled headers, the data list, enabled
 * footers, then the load-more row (only while there is data). Each data model is shown by the first
 * factory whose isTarget accepts it.
 * <p>
 * The adapter keeps the caller's data list itself, not a copy: callers change their list and then
 * call one of the notify methods, which take positions in the data list.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerItem> {

    private static final long LOAD_MORE_ITEM_ID = Long.MIN_VALUE;

    private final RecyclerView recyclerView;
    private List dataList;

    private final List<RecyclerItemFactory> itemFactories = new ArrayList<>();
    private final SparseArray<RecyclerItemFactory> factoriesByType = new SparseArray<>();
    private int nextItemType;

    private final List<FixedItemInfo> headers = new ArrayList<>();
    private final List<FixedItemInfo> footers = new ArrayList<>();
    private long nextFixedItemId = LOAD_MORE_ITEM_ID + 1;

    private LoadMoreHelper loadMoreHelper;

    /**
     * @param recyclerView the list this adapter is for (grid spans and deferred work use it), or null
     * @param dataList     the data list, or null for none yet
     */
    public RecyclerAdapter(RecyclerView recyclerView, List dataList) {
        this.recyclerView = recyclerView;
        this.dataList = dataList;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ---- factories

    public void addItemFactory(RecyclerItemFactory factory) {
        register(factory);
        itemFactories.add(factory);
    }

    private void register(RecyclerItemFactory factory) {
        factory.attach(this, nextItemType++);
        factoriesByType.put(factory.getItemType(), factory);
    }

    /**
     * Adds a header row shown by factory with data (which may be null).
     */
    public FixedItemInfo addHeaderItem(RecyclerItemFactory factory, Object data) {
        register(factory);
        FixedItemInfo info = new FixedItemInfo(this, factory, data, true, nextFixedItemId++);
        headers.add(info);
        notifyDataSetChanged();
        return info;
    }

    /**
     * Adds the status row (empty, error, ...) of a list whose layout has no status view of its own,
     * as a footer after the data.
     */
    public FixedItemInfo addStatusFactory(RecyclerItemFactory factory, Object data) {
        register(factory);
        FixedItemInfo info = new FixedItemInfo(this, factory, data, false, nextFixedItemId++);
        footers.add(info);
        notifyDataSetChanged();
        return info;
    }

    /**
     * Turns on load-more with the given row.
     *
     * @return the helper that asks for pages and tells the row's status
     */
    public LoadMoreHelper setLoadMoreFactory(LoadMoreRecyclerItemFactory factory) {
        register(factory);
        loadMoreHelper = new LoadMoreHelper(this, factory);
        notifyDataSetChanged();
        return loadMoreHelper;
    }

    /**
     * Fixed items keep the order they were added in.
     */
    static int compareItems(FixedItemInfo lhs, FixedItemInfo rhs) {
        return Long.compare(lhs.itemId, rhs.itemId);
    }

    void onFixedItemEnabledChanged(FixedItemInfo info) {
        List<FixedItemInfo> shown = info.isHeader() ? headers : footers;
        if (info.isEnabled()) {
            shown.add(info);
            Collections.sort(shown, ItemComparator.getInstance());
        } else {
            shown.remove(info);
        }
        notifyDataSetChanged();
        if (recyclerView != null) {
            // Fixed rows take a grid's full width, so cached spans and layout are stale now.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            recyclerView.post(ClearSpansRunnable.create(layoutManager));
            recyclerView.post(InvalidateSpansRunnable.create(layoutManager));
            recyclerView.post(RelayoutRunnable.create(layoutManager));
        }
    }

    int getFixedItemPosition(FixedItemInfo info) {
        int index = headers.indexOf(info);
        if (index >= 0) {
            return index;
        }
        index = footers.indexOf(info);
        return index >= 0 ? headers.size() + getDataItemCount() + index : -1;
    }

    // ---- data

    /**
     * Shows the given list (kept, not copied) from the start.
     */
    public void setDataList(List dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Removes data from the list and its row.
     */
    public void remove(Object data) {
        if (dataList == null) {
            return;
        }
        int index = dataList.indexOf(data);
        if (index >= 0) {
            dataList.remove(index);
            notifyDataItemRemoved(index);
        }
    }

    // ---- counts and positions

    public int getHeaderCount() {
        return headers.size();
    }

    public int getDataItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    private boolean hasLoadMoreItem() {
        return loadMoreHelper != null && getDataItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getDataItemCount() + footers.size() + (hasLoadMoreItem() ? 1 : 0);
    }

    /**
     * The model at an adapter position: header or footer data, a data model, or null for the
     * load-more row.
     */
    private Object getItem(int position) {
        FixedItemInfo fixed = getFixedItem(position);
        if (fixed != null) {
            return fixed.getData();
        }
        int dataPosition = position - headers.size();
        return dataPosition >= 0 && dataPosition < getDataItemCount() ? dataList.get(dataPosition) : null;
    }

    private FixedItemInfo getFixedItem(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        int footerPosition = position - headers.size() - getDataItemCount();
        return footerPosition >= 0 && footerPosition < footers.size() ? footers.get(footerPosition) : null;
    }

    private boolean isLoadMorePosition(int position) {
        return hasLoadMoreItem() && position == getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getFactory(position).getItemType();
    }

    private RecyclerItemFactory getFactory(int position) {
        if (isLoadMorePosition(position)) {
            return loadMoreHelper.getFooter();
        }
        FixedItemInfo fixed = getFixedItem(position);
        if (fixed != null) {
            return fixed.getItemFactory();
        }
        Object data = getItem(position);
        for (RecyclerItemFactory factory : itemFactories) {
            if (factory.isTarget(data)) {
                return factory;
            }
        }
        throw new IllegalStateException("No item factory accepts " + data + " at position " + position);
    }

    @Override
    public long getItemId(int position) {
        if (isLoadMorePosition(position)) {
            return LOAD_MORE_ITEM_ID;
        }
        FixedItemInfo fixed = getFixedItem(position);
        if (fixed != null) {
            return fixed.itemId;
        }
        Object data = getItem(position);
        if (data instanceof RecyclerModel) {
            return ((RecyclerModel) data).getRecyclerModelId();
        }
        return data == null ? RecyclerView.NO_ID : data.hashCode();
    }

    /**
     * Columns a position takes in a GridLayoutManager: headers, footers and the load-more row
     * fill the row, data items take one.
     */
    public int getSpanSize(int position) {
        if (position < getHeaderCount() || position >= getHeaderCount() + getDataItemCount()) {
            RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
            return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        }
        return 1;
    }

    // ---- binding

    @Override
    public RecyclerItem onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerItemFactory factory = factoriesByType.get(viewType);
        RecyclerItem item = factory.createRecyclerItem(parent);
        item.onFindViews();
        item.onConfigViews(parent.getContext());
        return item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerItem holder, int position) {
        boolean fixed = position < getHeaderCount() || position >= getHeaderCount() + getDataItemCount();
        if (fixed && recyclerView != null
                && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager
                && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        // Data items of the positions data uses, so the first data row is 0 under headers too.
        holder.setData(fixed ? position : position - getHeaderCount(), getItem(position));

        if (!fixed && loadMoreHelper != null
                && position >= getHeaderCount() + getDataItemCount() - loadMoreHelper.getFooter().getTriggerCount()) {
            loadMoreHelper.loadMore();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerItem holder) {
        super.onViewAttachedToWindow(holder);
        holder.onItemShown();
    }

    @Override
    public void onViewRecycled(RecyclerItem holder) {
        super.onViewRecycled(holder);
        holder.onRecycled();
    }

    // ---- load-more

    /**
     * Ends the running load-more.
     *
     * @param end true when there are no more pages: the load-more row shows the end and stops
     *            asking
     */
    public void loadMoreFinished(boolean end) {
        if (loadMoreHelper != null) {
            loadMoreHelper.finished(end);
        }
    }

    /**
     * The running load-more failed: the load-more row shows the error, and a click on its retry
     * view asks again.
     */
    public void loadMoreFailed() {
        if (loadMoreHelper != null) {
            loadMoreHelper.failed();
        }
    }

    // ---- changes, by position in the data list

    public void notifyDataItemChanged(int position) {
        notifyItemChanged(getHeaderCount() + position);
    }

    public void notifyRangeChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount, payload);
    }

    public void notifyDataItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
        // Rows into an empty list bring the load-more row with them.
        if (loadMoreHelper != null && itemCount > 0 && getDataItemCount() == itemCount) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void notifyDataItemRemoved(int position) {
        notifyRangeRemoved(position, 1);
    }

    public void notifyRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
        // The last rows take the load-more row with them.
        if (loadMoreHelper != null && itemCount > 0 && getDataItemCount() == 0) {
            notifyItemRemoved(getHeaderCount() + footers.size());
        }
    }

    public void notifyMoved(int fromPosition, int toPosition) {
        notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
    }

    /**
     * One data item inserted at position.
     */
    public void notifyInserted(int position) {
        notifyDataItemRangeInserted(position, 1);
    }
}
