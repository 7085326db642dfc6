/*
 * Builds a real ViewPager with a minimal titled adapter and a PagerSlidingTab inside an activity,
 * then checks the strip against the adapter. The tabs are TextViews inside the strip's first
 * child, a LinearLayout. Clicking a tab turns the pager, while clicking the tab already shown
 * calls the reselect listener with its index. After the adapter grows, refreshTabs rebuilds the
 * tabs and keeps the selected one.
 */
package com.allaren.alchemy.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tab strip the pager screens use: a tap turns the pager, a tap on the shown tab reselects it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagerSlidingTabTest {

    /**
     * Minimal adapter whose count and titles come from a mutable list, so the test can add a page
     * later and notify.
     */
    private static class TitledAdapter extends PagerAdapter {
        final List<String> titles = new ArrayList<>();

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Each page is an empty View added to the container and returned as its key;
         * isViewFromObject then matches it by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Test
    public void tabsFollowTheAdapterAndTapsTurnOrReselect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A generated id gives the pager an id that is unique within the layout.
        pager.setId(View.generateViewId());
        TitledAdapter adapter = new TitledAdapter();
        adapter.titles.add("要闻");
        adapter.titles.add("快讯");
        pager.setAdapter(adapter);
        PagerSlidingTab tab = new PagerSlidingTab(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tab);
        root.addView(pager);
        activity.setContentView(root);

        List<Integer> reselected = new ArrayList<>();
        // setViewPager builds one tab per adapter page from the page titles.
        tab.setViewPager(pager);
        tab.setOnVisiableTabClick(reselected::add);
        // Child 0 of the strip holds the tab views in page order, so child 1 is the second page's
        // tab.
        LinearLayout tabs = (LinearLayout) tab.getChildAt(0);
        assertEquals("快讯", ((TextView) tabs.getChildAt(1)).getText().toString());

        // The first click on tab 1 turns the pager from page 0 to 1 and is not a reselect; the
        // second click on the now-shown tab records index 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, reselected.size());
        tabs.getChildAt(1).performClick();
        assertEquals(1, (int) reselected.get(0));

        // The third title makes three pages; after notifyDataSetChanged, refreshTabs rebuilds the
        // strip to three tabs and keeps tab 1 selected because the pager is still on page 1.
        adapter.titles.add("行情");
        adapter.notifyDataSetChanged();
        tab.refreshTabs();
        assertEquals(3, tabs.getChildCount());
        assertEquals(true, tabs.getChildAt(1).isSelected());
    }
}
