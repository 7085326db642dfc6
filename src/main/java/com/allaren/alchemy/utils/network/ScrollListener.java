package com.allaren.alchemy.utils.network;

import android.support.v7.widget.RecyclerView;

/**
 * Receives each RecyclerView scroll with its horizontal and vertical deltas.
 */
public interface ScrollListener
{

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
