package com.allaren.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Drives the load-more of a RecyclerAdapter: asks the callback for the next page once per page,
 * and takes the result (more, end, failed) into the load-more row.
 */
public class LoadMoreHelper {

    private final RecyclerAdapter adapter;
    private final LoadMoreRecyclerItemFactory footer;

    LoadMoreHelper(RecyclerAdapter adapter, LoadMoreRecyclerItemFactory footer) {
        this.adapter = adapter;
        this.footer = footer;
        footer.helper = this;
    }

    public LoadMoreRecyclerItemFactory getFooter() {
        return footer;
    }

    /**
     * Asks for the next page unless a load runs, the last one failed, the end was reached or the
     * list is empty (the first page comes from a refresh).
     *
     * @return whether a page was asked for
     */
    public boolean loadMore() {
        if (footer.getStatus() != LoadMoreRecyclerItemFactory.STATUS_NONE || adapter.getDataItemCount() == 0) {
            return false;
        }
        request();
        return true;
    }

    void retry() {
        if (footer.getStatus() == LoadMoreRecyclerItemFactory.STATUS_ERROR) {
            request();
        }
    }

    private void request() {
        footer.setStatus(LoadMoreRecyclerItemFactory.STATUS_LOADING);
        RecyclerView recyclerView = adapter.getRecyclerView();
        // Binding happens inside a layout pass, where the callback may not change the adapter yet.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(this::dispatch);
        } else {
            dispatch();
        }
    }

    private void dispatch() {
        if (footer.adapterCallback != null) {
            footer.adapterCallback.onLoadMore(adapter);
        }
    }

    /**
     * Ends the running load.
     *
     * @param end true when there are no more pages
     */
    void finished(boolean end) {
        footer.setStatus(end ? LoadMoreRecyclerItemFactory.STATUS_END : LoadMoreRecyclerItemFactory.STATUS_NONE);
    }

    void failed() {
        footer.setStatus(LoadMoreRecyclerItemFactory.STATUS_ERROR);
    }
}
