package com.allaren.adapter.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Takes the list's layout direction through applyLayoutDirection before each layout, so a subclass
 * can keep a fixed direction. Predictive item animations are off, as in StaggeredGridLayoutManager.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    private boolean layoutRtl;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Called before each layout with the list's direction; columns are placed from the right
     * while it is true.
     */
    public void applyLayoutDirection(boolean isLayoutRTL) {
        layoutRtl = isLayoutRTL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        applyLayoutDirection(super.isLayoutRTL());
        super.onLayoutChildren(recycler, state);
    }

    @Override
    protected boolean isLayoutRTL() {
        return layoutRtl;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
