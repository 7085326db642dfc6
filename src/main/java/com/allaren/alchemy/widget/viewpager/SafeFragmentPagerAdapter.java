package com.allaren.alchemy.widget.viewpager;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentPagerAdapter that removes a page's fragment, instead of only detaching it, once
 * getItemPosition reports it POSITION_NONE. The fragment manager then no longer holds it under
 * its item id, so a new page given that id gets a new fragment and not the stale one.
 */
public abstract class SafeFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> removed = new ArrayList<>();

    public SafeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        if (getItemPosition(object) == POSITION_NONE) {
            removed.add((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (!removed.isEmpty()) {
            android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : removed) {
                transaction.remove(fragment);
            }
            removed.clear();
            transaction.commitNowAllowingStateLoss();
        }
    }
}
