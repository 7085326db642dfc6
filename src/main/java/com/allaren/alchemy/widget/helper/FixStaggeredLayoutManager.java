/*
 * Despite its name, extends the same linear layout manager as FixLinearLayoutManager and behaves
 * identically: constructors only forward, layout-direction updates are ignored, and predictive
 * item animations are reported as supported.
 */
package com.allaren.alchemy.widget.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.allaren.adapter.layout.LinearLayoutManager;

public class FixStaggeredLayoutManager extends LinearLayoutManager
{
    public FixStaggeredLayoutManager(Context context)
    {
        super(context);
    }

    public FixStaggeredLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public FixStaggeredLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Intentionally a no-op.
    @Override
    public void applyLayoutDirection(boolean isLayoutRTL)
    {

    }

    /**
     * Returns true on every call, overriding whatever the linear base class decides.
     */
    @Override
    public boolean supportsPredictiveItemAnimations()
    {
        return true;
    }
}
