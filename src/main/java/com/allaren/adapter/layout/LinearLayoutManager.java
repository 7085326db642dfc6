package com.allaren.adapter.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Takes the list's layout direction through applyLayoutDirection before each layout, so a subclass
 * can keep a fixed direction. Predictive item animations are off, as in StaggeredGridLayoutManager.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    private boolean layoutRtl;

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called before each layout with the list's direction; a horizontal list lays out from the
     * right while it is true.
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
