package com.allaren.adapter;

/**
 * Receives the load-more requests of a RecyclerAdapter list.
 */
public interface ListAdapterCallback {

    /**
     * The list has reached its end (or the user tapped retry) and asks for its next page. The
     * caller ends the request with loadMoreFinished or loadMoreFailed on the adapter.
     */
    void onLoadMore(RecyclerAdapter adapter);
}
