package com.allaren.alchemy.utils.network;

import android.support.v7.widget.RecyclerView;

/**
 * Receives each list scroll step with its vertical delta and the list's total scroll offset.
 */
public interface ListScrollListener {

    void onScrolled(RecyclerView recyclerView, int dy, int scrollOffset);
}
