package com.allaren.widget.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView for lists inside a ViewPager (or holding one). While enhanced, it takes over a
 * drag only when the drag goes more along its scroll axis than across it, so sideways swipes reach
 * the pager instead of nudging the list.
 */
public class EnhancedRecyclerView extends RecyclerView {

    private boolean enhanced;
    private int pointerId = -1;
    private float downX;
    private float downY;

    public EnhancedRecyclerView(Context context) {
        super(context);
    }

    public EnhancedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnhanced(boolean enhanced) {
        this.enhanced = enhanced;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!enhanced) {
            return super.onInterceptTouchEvent(e);
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = e.getActionIndex();
                pointerId = e.getPointerId(index);
                downX = e.getX(index);
                downY = e.getY(index);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = e.findPointerIndex(pointerId);
                LayoutManager layoutManager = getLayoutManager();
                if (index < 0 || layoutManager == null || getScrollState() == SCROLL_STATE_DRAGGING) {
                    break;
                }
                float dx = Math.abs(e.getX(index) - downX);
                float dy = Math.abs(e.getY(index) - downY);
                boolean vertical = layoutManager.canScrollVertically();
                boolean horizontal = layoutManager.canScrollHorizontally();
                // A sideways drag over a vertical list (or the reverse) is left to the parent.
                if ((vertical && !horizontal && dx > dy) || (horizontal && !vertical && dy > dx)) {
                    return false;
                }
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
