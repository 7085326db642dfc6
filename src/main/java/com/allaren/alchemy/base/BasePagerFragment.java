/*
 * Hosts a swipeable set of child fragments in the ViewPager with id view_pager, nesting them under
 * this fragment's child fragment manager. Subclasses supply the page count and page fragments, and
 * may supply titles, item ids and positions; the inner adapter only forwards the pager's questions
 * to those hooks. The adapter records whichever page the pager marks as primary in
 * currentFragment, and back presses and visibility changes are forwarded to that page.
 * refreshPages makes the pager re-read the count and each live page's position.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.viewpager.SafeFragmentPagerAdapter;
import com.allaren.base.BasePresenter;
import com.allaren.base.ui.BaseFragment;
import com.allaren.base.util.log.ErrorLog;

/**
 * @describe fragment的容器类，相当于fragment
 */

public abstract class BasePagerFragment<PresenterType extends BasePresenter> extends AlchemyBaseFragment<PresenterType> {

    private ViewPager pager;
    private BasePagerFragment<PresenterType>.FragmentAdapter pagerAdapter;

    private BaseFragment currentFragment;

    /**
     * Called through the adapter's getItem when a page at this position needs a fragment;
     * instantiateItem and setPrimaryItem cast pages to BaseFragment.
     */
    protected abstract BaseFragment createFragment(int position);

    protected abstract int getPageCount();

    /**
     * 获取对应位置标题
     */
    protected CharSequence getTitleAt(int position) {
        return null;
    }

    /**
     * 获取对应fragment位置。adapter根据这个值来更新Fragment的内容
     *
     * @param fragment 对应的fragment
     * @return 返回值和FragmentPagerAdapter/FragmentStatePagerAdapter需要实现的返回具有一定的相关性
     */
    protected int getFragmentPosition(BaseFragment fragment) {
        // With this default, notifyDataSetChanged keeps every existing page fragment in place;
        // returning PagerAdapter.POSITION_NONE for a fragment lets the pager drop that page so it
        // is instantiated again.
        return PagerAdapter.POSITION_UNCHANGED;
    }

    /**
     * Runs after each instantiateItem with the fragment the adapter is about to hand to the pager;
     * the default does nothing.
     */
    protected void onPageInstantiated(BaseFragment fragment, int position) {
    }

    /**
     * Null before the pager has picked a primary page, when the layout has no pager, and after
     * onDestroyView.
     */
    @Nullable
    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public final ViewPager getViewPager() {
        return pager;
    }

    /**
     * The adapter's getItemId forwards here; by default the id equals the position, so page 2 has
     * id 2.
     */
    protected long getItemId(int position) {
        return position;
    }

    public final FragmentAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * 更新页数
     */
    @CallSuper
    protected void refreshPages() {
        // The adapter is null when onViewCreated found no pager, and then nothing is refreshed.
        if (getPagerAdapter() != null) {
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the visible child first, then to this fragment.
        return currentFragment != null && currentFragment.onBackPressed() || super.onBackPressed();
    }

    @CallSuper
    @Override
    protected void onVisible() {
        super.onVisible();
        // Only a child that is still added gets lazyLoad; a recorded page that has since been
        // detached is skipped.
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.lazyLoad();
        }
    }

    @CallSuper
    @Override
    public void onInvisible() {
        super.onInvisible();

        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.onInvisible();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the layout lacks the pager, only an error is logged; pager and adapter stay null, so
        // getViewPager and getPagerAdapter return null.
        pager = findView(R.id.view_pager);
        if (pager == null) {
            ErrorLog.error("要使用BasePagerFragment，必须在布局里面增加id为‘view_pager’的ViewPager");
        } else {
            pagerAdapter = new FragmentAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so back presses and visibility calls made while the view is gone do
        // not reach a page of the old pager; setPrimaryItem sets it again once a new pager picks a
        // page.
        currentFragment = null;
        super.onDestroyView();
    }

    protected class FragmentAdapter extends SafeFragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return createFragment(i);
        }

        @Override
        public long getItemId(int position) {
            return BasePagerFragment.this.getItemId(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The cast holds because instantiateItem only ever hands out BaseFragment instances.
            return getFragmentPosition((BaseFragment) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleAt(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // The subclass hook sees the page the super call returned before the pager receives
            // it.
            onPageInstantiated(fragment, position);
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this for the page it treats as current, so currentFragment follows
            // swipes and setCurrentItem.
            currentFragment = (BaseFragment) object;
        }
    }
}
