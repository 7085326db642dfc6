package com.allaren.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Captures a layout manager so that LayoutHelper.clearSpans runs when this runnable executes, not
 * when it is created.
 */
final class ClearSpansRunnable implements Runnable {

    private final RecyclerView.LayoutManager layoutManager;

    private ClearSpansRunnable(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Creates a runnable that works on the given layout manager.
     *
     * @param layoutManager the layout manager to work on
     * @return a new runnable
     */
    public static Runnable create(RecyclerView.LayoutManager layoutManager) {
        return new ClearSpansRunnable(layoutManager);
    }

    @Override
    public void run() {
        LayoutHelper.clearSpans(layoutManager);
    }
}
