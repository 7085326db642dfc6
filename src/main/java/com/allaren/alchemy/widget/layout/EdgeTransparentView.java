/*
 * Edge-transparent container that draws its children through the base class, except in the layout
 * editor preview, where children are left undrawn.
 */
package com.allaren.alchemy.widget.layout;

import thirdparty.view.edge.base.BaseEdgeTransparentView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class EdgeTransparentView extends BaseEdgeTransparentView
{
    public EdgeTransparentView(Context context)
    {
        super(context);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EdgeTransparentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        // Returning false reports that no invalidation was issued for the skipped child.
        if (isInEditMode())
        {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
