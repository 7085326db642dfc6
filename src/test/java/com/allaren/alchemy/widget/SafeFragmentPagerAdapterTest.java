/*
 * Puts a SafeFragmentPagerAdapter with one page of id 7 into a ViewPager in a FragmentActivity,
 * and lays it out so the first fragment is created. getItemPosition then reports POSITION_NONE for
 * one notifyDataSetChanged. After the next layout the old fragment must be gone from the fragment
 * manager, and getItem must have made a different fragment for the same id. The static removed
 * flag is the state shared between the test body and the anonymous adapter.
 */
package com.allaren.alchemy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allaren.alchemy.widget.viewpager.SafeFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A page the pager screens report removed (POSITION_NONE) leaves the fragment manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SafeFragmentPagerAdapterTest {

    /**
     * Public and static with an implicit no-arg constructor, which the fragment manager needs to
     * re-create a fragment.
     */
    public static class PageFragment extends Fragment {
    }

    @Test
    public void removedPageGivesItsIdANewFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);

        // getItemId reads this list, so page 0 has id 7.
        final List<Long> ids = new ArrayList<>(Arrays.asList(7L));
        // Collects every fragment getItem returns, so the test can count creations and compare
        // instances.
        final List<Fragment> pages = new ArrayList<>();
        SafeFragmentPagerAdapter adapter = new SafeFragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new PageFragment();
                pages.add(fragment);
                return fragment;
            }

            @Override
            public long getItemId(int position) {
                return ids.get(position);
            }

            @Override
            public int getCount() {
                return ids.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // While removed is true, every existing page is reported gone; otherwise pages
                // stay where they are.
                return removed ? POSITION_NONE : POSITION_UNCHANGED;
            }
        };
        pager.setAdapter(adapter);
        // The pager creates pages only on layout, and the fragment commit completes when the main
        // looper idles, so pages.get(0) exists only after this call.
        layout(pager);
        Fragment first = pages.get(0);

        // The flag is true only during notifyDataSetChanged, when the pager asks getItemPosition;
        // resetting it before the next layout keeps the new fragment from being removed in turn.
        removed = true;
        adapter.notifyDataSetChanged();
        removed = false;
        layout(pager);

        assertFalse(activity.getSupportFragmentManager().getFragments().contains(first));
        // Two creations: the first fragment and its replacement for the same id 7.
        assertEquals(2, pages.size());
        assertNotSame(first, pages.get(1));
    }

    /**
     * Static so the anonymous adapter's getItemPosition can read it; it starts false for the first
     * layout.
     */
    private static boolean removed;

    /**
     * Measures and lays out at a fixed 480×800, then runs pending main-looper tasks, which is
     * where fragment commits and pager population finish.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }
}
