/*
 * Market screen with two pager pages: page 0 lists followed coins and page 1 lists all coins; it
 * opens on page 1. The edit button works only for page 0. It fades as the pager scrolls away from
 * page 0 and loses its selected state when another page is chosen, the fragment pauses or it
 * becomes hidden. The add button opens CoinTraceActivity for logged-in users. Tab clicks and
 * onIndexSelected are passed on to the current page when it implements IndexListener, and
 * collapsing the app bar fades the title bar.
 */
package com.allaren.alchemy.business.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BasePagerFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.ViewUtils;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.ui.BaseFragment;

public class MarketFragment extends BasePagerFragment implements IndexListener {

    @BindView(R.id.view_top_background)
    View topBackground;

    @BindView(R.id.layout_appbar)
    AppBarLayout appBarLayout;

    @BindView(R.id.tab_market_sliding)
    PagerSlidingTab pagerSlidingTab;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.title_bar)
    View titleBar;

    @BindView(R.id.btn_edit)
    View btnEditMode;

    @BindView(R.id.btn_add_tag)
    View btnAddTag;

    /**
     * Limits positionOffset to the range 0 to 1 and changes the button only while position is 0.
     * For example, offset 0.25 gives alpha 0.75 with the button disabled; offset 0 gives alpha 1
     * with it enabled.
     */
    private void updateEditButton(float positionOffset, int position, int positionOffsetPixels) {
        if (positionOffset < 0) {
            positionOffset = 0;
        } else if (positionOffset > 1) {
            positionOffset = 1;
        }

        if (position == 0) {
            btnEditMode.setAlpha(1 - positionOffset);
            btnEditMode.setEnabled(positionOffset == 0);
        }
    }

    /**
     * Clears only the button's selected state; the follow page's edit mode is not changed here.
     */
    private void resetEditButton() {
        btnEditMode.setSelected(false);
    }

    @Override
    public void onIndexSelected(int position) {
        // Passes the index on only when the current page implements IndexListener.
        BaseFragment fragment = getCurrentFragment();

        if (fragment instanceof IndexListener) {
            ((IndexListener) fragment).onIndexSelected(position);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        FragmentActivity activity = getActivity();
        // getActivity can be null while the fragment is detached, so the status bar change is
        // skipped then.
        if (activity != null) {
            StatusBarUtils.setStatusBarLightMode(activity, false);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        resetEditButton();
    }

    @Override
    protected BaseFragment createFragment(int position) {
        // Position 0 is the follow page and any other position is the all-coins page, matching
        // getTitleAt and the page count of 2.
        return position == 0 ? new FollowCoinFragment() : new CoinListFragment();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected CharSequence getTitleAt(int position) {
        return position == 0 ? "跟踪币" : "全部币";
    }

    @Override
    protected int getPageCount() {
        return 2;
    }

    @OnClick({R.id.btn_edit, R.id.btn_add_tag})
    void onClick(View v) {
        // A second repeat-click check, on top of the debouncing set up in the view binding.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_edit:
                BaseFragment fragment = getCurrentFragment();
                if (fragment instanceof FollowCoinFragment) {
                    // If the user is not logged in, the follow page leaves edit mode and the
                    // button's state is left as it is.
                    if (!ValidationUtils.checkLoggedIn()) {
                        ((FollowCoinFragment) fragment).exitEditMode();
                        return;
                    }

                    if (v.isSelected()) {
                        v.setSelected(false);
                        ((FollowCoinFragment) fragment).exitEditMode();
                    } else {
                        // Selection comes from enterEditMode() rather than being forced on.
                        v.setSelected(((FollowCoinFragment) fragment).enterEditMode());
                    }
                }
                break;
            case R.id.btn_add_tag:
                // Login is checked before opening CoinTraceActivity, which also requires login
                // itself.
                if (ValidationUtils.checkLoggedIn()) {
                    startActivity(new Intent(getActivity(), CoinTraceActivity.class));
                    animateActivityDownIn();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        resetEditButton();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtils.addPressEffect(btnEditMode);
        ViewUtils.addPressEffect(btnAddTag);

        setTitleRes(R.string.title_market);
        setTitleColor(Color.WHITE);

        if (UiUtils.shouldPadStatusBar(getActivity())) {
            // The app bar's top margin is set to the status bar height, and the same amount is
            // used as bottom padding on the pager.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            lp.topMargin = StatusBarUtils.getStatusBarHeight(App.appContext);

            viewPager.setPadding(0, 0, 0, lp.topMargin);

            StatusBarUtils.addStatusBarPadding(topBackground.getContext(), topBackground);
        }

        // Opens on the all-coins page without animation, before the tab strip is attached, so the
        // tab strip starts on that page.
        getViewPager().setCurrentItem(1, false);

        pagerSlidingTab.setViewPager(getViewPager());
        pagerSlidingTab.setOnVisiableTabClick(index -> {
            BaseFragment currentFragment = getCurrentFragment();

            if (currentFragment instanceof IndexListener) {
                ((IndexListener) currentFragment).onIndexSelected(index);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // This branch applies when position is the last page. For example, position 1
                // gives 1 + 1 >= 2, which calls updateEditButton(1f, 0, 1): alpha 0 and the button
                // disabled.
                if (position + 1 >= getPageCount()) {
                    updateEditButton(1f, position - 1, position);
                } else {
                    // While dragging from page 0 toward page 1 with offset 0.4, the button's alpha
                    // is 0.6.
                    updateEditButton(positionOffset, position, position + 1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Settling on any page other than 0 leaves edit mode visually by clearing the
                // button's selection.
                if (position != 0) {
                    resetEditButton();
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // progress is the share of the app bar that has scrolled away. For example, offset
            // -150 with a total range of 300 gives 0.5, so the title bar's alpha is 0.5.
            float progress = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
            titleBar.setAlpha(1 - progress);
        });
    }
}
