/*
 * Linear layout manager with the same two changes as the grid variant: layout-direction updates do
 * nothing and predictive item animations are reported as supported, while its three constructors
 * only forward to the base class.
 */
package com.allaren.alchemy.widget.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.allaren.adapter.layout.LinearLayoutManager;

public class FixLinearLayoutManager extends LinearLayoutManager
{
    public FixLinearLayoutManager(Context context)
    {
        super(context);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Intentionally a no-op.
    @Override
    public void applyLayoutDirection(boolean isLayoutRTL)
    {

    }

    /**
     * Fixed true, independent of any base-class state.
     */
    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        return true;
    }
}
