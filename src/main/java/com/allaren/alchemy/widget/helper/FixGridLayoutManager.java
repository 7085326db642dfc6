/*
 * Grid layout manager that forwards both constructors to its base, turns layout-direction updates
 * into a no-op, and claims support for predictive item animations.
 */
package com.allaren.alchemy.widget.helper;

import android.content.Context;

import com.allaren.adapter.layout.GridLayoutManager;

public class FixGridLayoutManager extends GridLayoutManager
{

    public FixGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    public FixGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation, reverseLayout);
    }

    // Intentionally a no-op.
    @Override
    public void applyLayoutDirection(boolean isLayoutRTL)
    {

    }

    /**
     * Answers true unconditionally, whatever the base class would report.
     */
    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        return true;
    }
}
