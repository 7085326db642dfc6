package com.allaren.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Captures a layout manager so that LayoutHelper.invalidateSpans runs when this runnable executes,
 * not when it is created.
 */
final class InvalidateSpansRunnable implements Runnable {

    private final RecyclerView.LayoutManager layoutManager;

    private InvalidateSpansRunnable(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Creates a runnable that works on the given layout manager.
     *
     * @param layoutManager the layout manager to work on
     * @return a new runnable
     */
    public static Runnable create(RecyclerView.LayoutManager layoutManager) {
        return new InvalidateSpansRunnable(layoutManager);
    }

    @Override
    public void run() {
        LayoutHelper.invalidateSpans(layoutManager);
    }
}
