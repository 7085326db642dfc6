/*
 * App bar behavior that halts a RecyclerView fling when the list sits at an end and the bar is
 * fully collapsed or fully expanded to match. On the first nested scroll start it subscribes to
 * the bar's offset changes and keeps the latest offset. Each non-touch pre-scroll compares that
 * offset with the bar's total range and checks the list's ends, then always hands the scroll to
 * the base behavior.
 */
package com.allaren.alchemy.widget.helper;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.allaren.adapter.RecyclerAdapter;

public final class FlingBehavior extends AppBarLayout.Behavior implements AppBarLayout.OnOffsetChangedListener
{
    /**
     * Set once, on the first nested scroll start, so the offset listener is added only once.
     */
    private AppBarLayout appBarLayout;

    /**
     * Latest bar offset: 0 when fully expanded, down to minus the total scroll range when
     * collapsed; it stays 0 until the listener is registered.
     */
    private int verticalOffset;

    @Keep
    public FlingBehavior()
    {
    }

    @Keep
    public FlingBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Answers true, meaning content lies above, whenever it can't tell: no list, or a layout
     * manager that is not a support LinearLayoutManager (grid managers pass, since they extend
     * it).
     */
    private static boolean canScrollUp(RecyclerView recyclerView)
    {
        boolean canScrollUp = true;
        if (recyclerView == null)
        {
            return canScrollUp;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager))
        {
            return canScrollUp;
        }

        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        int firstVisibleItem = lm.findFirstVisibleItemPosition();
        if (firstVisibleItem == 0)
        {
            return isPositionScrolledOff(recyclerView, lm, 0);
        } else
        {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Skip the adapter's header items
            if (adapter != null && adapter instanceof RecyclerAdapter)
            {
                firstVisibleItem -= ((RecyclerAdapter) adapter).getHeaderCount();
            }
            // Any data item before the first visible one means the list is scrolled; otherwise the
            // view at the header-adjusted position decides.
            if (firstVisibleItem > 0)
            {
                return true;
            } else
            {
                return isPositionScrolledOff(recyclerView, lm, firstVisibleItem);
            }
        }
    }

    /**
     * True when no view exists at that position. Otherwise rows above (position / spanCount) times
     * item height, minus the view's top, plus top padding estimates the scrolled distance; e.g.
     * position 0, top -12, padding 0 gives 12 > 0, true, while a top equal to the padding gives 0,
     * false.
     */
    private static boolean isPositionScrolledOff(RecyclerView recyclerView, LinearLayoutManager lm, int position)
    {
        boolean canScrollUp = true;
        View firstItemView = lm.findViewByPosition(position);
        if (firstItemView != null)
        {
            final int height = firstItemView.getHeight();
            final int top = firstItemView.getTop();
            int spanCount = 1;
            if (lm instanceof GridLayoutManager)
            {
                spanCount = ((GridLayoutManager) lm).getSpanCount();
            }

            canScrollUp = (height * (position / spanCount) - top + recyclerView.getPaddingTop() > 0);
        }

        return canScrollUp;
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type)
    {
        int totalRange = child.getTotalScrollRange();

        // Only non-touch scrolls, i.e. flings, on a RecyclerView are checked; touch drags pass
        // straight through.
        if (type == ViewCompat.TYPE_NON_TOUCH && target instanceof RecyclerView)
        {
            final RecyclerView recyclerView = (RecyclerView) target;

            //这是bottom
            final boolean atBottom = !recyclerView.canScrollVertically(1);
            // Pixels the bar can still collapse: range 300 with offset -300 gives 0, fully
            // collapsed.
            int currentScroll = totalRange - Math.abs(verticalOffset);

            if (atBottom && currentScroll == 0)
            {
                recyclerView.stopScroll();
            }

            //这是顶部
            else if (!canScrollUp(recyclerView) && Math.abs(verticalOffset) == 0)
            {
                recyclerView.stopScroll();
            }
        }

        // Runs whether or not the fling was stopped, so the base behavior still moves the bar.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type)
    {
        if (appBarLayout == null)
        {
            appBarLayout = child;
            // Without this, verticalOffset would stay 0 and both checks would see a bar that never
            // leaves its expanded state.
            appBarLayout.addOnOffsetChangedListener(this);
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        this.verticalOffset = verticalOffset;
    }
}
