package com.allaren.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Layout-manager chores RecyclerAdapter runs after fixed items (headers, footers) appear or go,
 * since these take the full width of grids.
 */
final class LayoutHelper {

    private LayoutHelper() {}

    /**
     * Drops the span indexes a GridLayoutManager cached for the old positions.
     */
    static void clearSpans(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).getSpanSizeLookup().invalidateSpanIndexCache();
        }
    }

    /**
     * Makes a StaggeredGridLayoutManager assign its spans anew.
     */
    static void invalidateSpans(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
        }
    }

    static void requestRelayout(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager != null) {
            layoutManager.requestLayout();
        }
    }
}
