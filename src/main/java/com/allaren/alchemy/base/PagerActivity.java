/*
 * Activity base for screens built around a ViewPager of BaseFragment pages. initView finds
 * view_pager and attaches an inner adapter, and that adapter asks the activity's overridable hooks
 * for ids, pages, the count, positions and titles. setPrimaryItem tracks the visible fragment,
 * which gets the first chance at back presses. Subclasses must supply createFragment and
 * getPageCount, and call notifyPagerChanged after the page set changes.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.viewpager.SafeFragmentPagerAdapter;
import com.allaren.base.BasePresenter;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.util.log.ErrorLog;

public abstract class PagerActivity<PresenterType extends BasePresenter> extends AlchemyBaseActivity<PresenterType> {

    /**
     * Inner, non-static class, so each call goes straight to the enclosing activity's hooks.
     */
    protected class PagerFragmentAdapter extends SafeFragmentPagerAdapter {

        public PagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public long getItemId(int position) {
            return getFragmentId(position);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // The cast requires every page to be a BaseFragment. With the default
            // POSITION_UNCHANGED, notifyDataSetChanged keeps existing pages where they are.
            return getFragmentPosition((BaseFragment) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleAt(position);
        }

        /**
         * The hook runs on every instantiateItem call, after super has supplied the fragment. The
         * cast requires every page to be a BaseFragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            onFragmentInstantiated((BaseFragment) fragment, position);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem again and again. Comparing by reference means
            // onFragmentSelected runs only when the visible page actually changes.
            if (currentFragment != object) {
                currentFragment = (BaseFragment) object;
                onFragmentSelected(position, currentFragment);
            }
        }
    }

    private ViewPager viewPager;
    private PagerFragmentAdapter pagerAdapter;

    /**
     * Set by setPrimaryItem and cleared in onDestroy. It is null before the first page is shown.
     */
    private BaseFragment currentFragment;

    protected int getFragmentPosition(BaseFragment fragment) {
        return PagerAdapter.POSITION_UNCHANGED;
    }

    /**
     * By default the id is the position, so page 2 gets id 2. Override it when pages can move, so
     * ids stay attached to their content.
     */
    protected long getFragmentId(int position) {
        return position;
    }

    protected void onFragmentInstantiated(BaseFragment fragment, int position) {

    }

    protected abstract BaseFragment createFragment(int position);

    protected CharSequence getTitleAt(int position) {
        return null;
    }

    /**
     * The page count. Subclasses implement it under this name.
     */
    protected abstract int getPageCount();

    protected void onFragmentSelected(int position, BaseFragment fragment) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // When the layout has no view_pager, an error is logged and both viewPager and
        // pagerAdapter stay null. getViewPager and getPagerAdapter then return null.
        viewPager = findViewById(R.id.view_pager);
        if (viewPager == null) {
            ErrorLog.log("要使用BasePagerFragment，必须在布局里面增加id为‘view_pager’的ViewPager");
        } else {
            pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();
    }

    public final ViewPager getViewPager() {
        return viewPager;
    }

    public final PagerFragmentAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Nullable
    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @CallSuper
    protected void notifyPagerChanged() {
        // Does nothing when no adapter was created, for example when the layout lacks view_pager.
        if (getPagerAdapter() != null) {
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // When the visible fragment handles back itself and returns true, the activity's own back
        // handling is skipped.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentFragment = null;
    }
}
