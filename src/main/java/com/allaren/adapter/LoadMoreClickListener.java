package com.allaren.adapter;

import android.view.View;

/**
 * Routes a view click to LoadMoreRecyclerItem.onLoadMoreClick with the item captured at creation.
 * Each create call returns a new instance.
 */
final class LoadMoreClickListener implements View.OnClickListener {

    private final LoadMoreRecyclerItemFactory.LoadMoreRecyclerItem item;

    private LoadMoreClickListener(LoadMoreRecyclerItemFactory.LoadMoreRecyclerItem item) {
        this.item = item;
    }

    /**
     * Creates a click listener that forwards clicks to the given load-more item.
     *
     * @param item the item receiving the clicks
     * @return a new listener
     */
    public static View.OnClickListener create(LoadMoreRecyclerItemFactory.LoadMoreRecyclerItem item) {
        return new LoadMoreClickListener(item);
    }

    @Override
    public void onClick(View view) {
        LoadMoreRecyclerItemFactory.LoadMoreRecyclerItem.onLoadMoreClick(item, view);
    }
}
