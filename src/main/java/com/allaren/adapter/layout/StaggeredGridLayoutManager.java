/*
 * Subclass of the support StaggeredGridLayoutManager that can turn scrolling off and that hides
 * certain layout failures. The scroll flag is checked on every query, so a change applies to the
 * next scroll attempt.
 */
package com.allaren.adapter.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StaggeredGridLayoutManager extends android.support.v7.widget.StaggeredGridLayoutManager {

    /**
     * Starts true, so scrolling is allowed until setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled = true;


    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }


    @Override
    public boolean canScrollHorizontally() {
        // Both flags must allow it: with scrollEnabled false this returns false even when the
        // orientation is horizontal.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }


    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false turns off predictive item animations for this manager.
        return false;
    }

    @Override
    public void addDisappearingView(View child, int index) {
        // An IllegalStateException from the superclass is printed and not rethrown, so layout goes
        // on.
        try {
            super.addDisappearingView(child, index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addView(View child, int index) {
        try {
            super.addView(child, index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
