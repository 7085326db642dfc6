/*
 * Pools page views by view type so the ViewPager can reuse a detached page view instead of
 * inflating a new one, leaving creation and binding to subclasses. Pages come in through
 * instantiateItem and getOrCreateView, which takes a free pooled view of the same type or creates
 * one, records it by position and type, attaches it and binds it. destroyItem detaches the view
 * and drops its position entry, but the view stays in the pool for later reuse. A page change
 * listener, registered on the first page request, tells the subclass when the previously selected
 * page loses selection.
 */
package com.allaren.base.pager;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclingPagerAdapter extends PagerAdapter
{
    /**
     * May be null; then the page change listener is never registered and onItemDeselected never
     * fires.
     */
    protected ViewPager viewPager;
    /**
     * Read when a click happens, so it can be set or changed after the pages already exist.
     */
    protected OnItemClickListener itemClickListener;

    /**
     * Makes sure the listener is added only once, on the first getOrCreateView call rather than in
     * the constructor.
     */
    private boolean isRegistered;
    /**
     * Last selected position; onPageSelected compares the new position against it to find the page
     * that lost selection.
     */
    private int currentPosition = 0;

    /**
     * Pool of every view ever created; it never shrinks, so it holds as many views of each type as
     * were attached at the same time.
     */
    private ArrayList<View> views = new ArrayList<>();
    /**
     * Position to the view currently shown there; destroyItem removes the entry.
     */
    private SparseArray<View> viewsByPosition = new SparseArray<>();
    private ArrayMap<View, Integer> viewTypesByView = new ArrayMap<>();

    public RecyclingPagerAdapter(ViewPager viewPager)
    {
        this.viewPager = viewPager;
    }

    /**
     * Linear scan that returns the first pooled view of the wanted type that has no parent and is
     * not in the container; null tells the caller to create one.
     */
    private View findScrapView(ViewGroup container, int viewType)
    {
        for (View view : views)
        {
            // viewTypesByView holds the view type of each view, not its position. Every pooled
            // view gets an entry when it is created, so the unboxing here never sees a missing
            // key.
            if (viewTypesByView.get(view) == viewType)
            {
                if (view.getParent() == null && container.indexOfChild(view) < 0)
                    return view;
            }
        }
        return null;
    }

    protected abstract View createView(ViewGroup container, int position);

    protected abstract void bindView(View view, int position);

    /**
     * The default of 0 puts every page in one type, so any detached pooled view can be reused for
     * any position.
     */
    protected int getViewType(int position)
    {
        return 0;
    }


    public final View getOrCreateView(ViewGroup container, final int position)
    {
        if (!isRegistered && viewPager != null)
        {
            isRegistered = true;
            // Seeded from the pager so the first onPageSelected reports the right page as
            // deselected.
            currentPosition = viewPager.getCurrentItem();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }

        // getViewType is called here and again below, so it must give the same type for the same
        // position.
        View view = findScrapView(container, getViewType(position));
        if (view == null)
        {
            view = createView(container, position);
            views.add(view);
        }

        viewsByPosition.put(position, view);
        viewTypesByView.put(view, getViewType(position));

        // The view is attached before bindView runs, so bindView always sees an attached view.
        container.addView(view);


        bindView(view, position);

        // A fresh listener is set on every bind and captures this position, so a recycled view
        // reports the position it was last bound to.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, position);
            }
        });
        return view;
    }

    protected abstract void onItemDeselected(View view, int position);

    protected abstract void onItemDestroyed(View view, int position);

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            // Example: current 2, selected 3: the view mapped at 2 gets onItemDeselected(view, 2);
            // if page 2 was already destroyed there is no call, and reselecting the same position
            // makes no call.
            if (position != currentPosition)
            {
                View view = viewsByPosition.get(currentPosition);
                if (view != null)
                    onItemDeselected(view, currentPosition);
            }
            currentPosition = position;
            super.onPageSelected(position);
        }
    };

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        View view = viewsByPosition.get(position);
        if (view != null)
        {
            // The view is removed and onItemDestroyed called only while the container still holds
            // it; in every case the position mapping is dropped.
            if (container.indexOfChild(view) >= 0)
            {
                container.removeView(view);
                onItemDestroyed(view, position);
            }

            // The view itself remains in the pool, so findScrapView can hand it to a later
            // position.
            viewsByPosition.remove(position);
        }
    }


    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return getOrCreateView(container, position);
    }


    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key, so identity comparison
        // suffices.
        return view == object;
    }

    @Override
    public void notifyDataSetChanged()
    {
        pageChangeListener.onPageSelected(currentPosition);
        super.notifyDataSetChanged();
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
