/*
 * Binds HomeFragment's views and click handlers from an inflated layout and releases them on
 * unbind. The constructor assigns appBarLayout, pagerSlidingTab and searchBar, and attaches
 * debounced listeners. Those listeners route btn_search to clickSearch, and iv_logo and
 * btn_sort_tag to onClick; unbind nulls the fields and detaches the listeners.
 */
package com.allaren.alchemy.business.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View viewBtnSearch;
    private View viewIvLogo;
    private View viewBtnSortTag;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails at bind time when the layout lacks the id or the view has the
        // wrong type.
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_home_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
        target.searchBar = Utils.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
        view = Utils.findRequiredView(source, R.id.btn_search, "method 'clickSearch'");
        viewBtnSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSearch(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_logo, "method 'onClick'");
        viewIvLogo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sort_tag, "method 'onClick'");
        viewBtnSortTag = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // The target is cleared before the fields, so a second unbind call is detected and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appBarLayout = null;
        target.pagerSlidingTab = null;
        target.searchBar = null;

        viewBtnSearch.setOnClickListener(null);
        viewBtnSearch = null;
        viewIvLogo.setOnClickListener(null);
        viewIvLogo = null;
        viewBtnSortTag.setOnClickListener(null);
        viewBtnSortTag = null;
    }
}
