package com.allaren.alchemy.utils.network;

import android.support.v7.widget.RecyclerView;

/**
 * Receives each RecyclerView scroll with its vertical delta and the list's total scroll offset.
 */
public interface ScrollListener
{

    void onScrolled(RecyclerView recyclerView, int dy, int scrollOffset);
}
