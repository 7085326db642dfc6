/*
 * Connects MarketFragment's seven view fields to its layout and sends clicks on both buttons to
 * onClick. unbind clears the fields and the listeners, and throws if it is called a second time.
 */
package com.allaren.alchemy.business.market;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;

public class MarketFragment_ViewBinding implements Unbinder {

    private MarketFragment target;
    private View btnEditModeView;
    private View btnAddTagView;

    @UiThread
    public MarketFragment_ViewBinding(MarketFragment target, View source) {
        this.target = target;

        // findRequiredView throws when an id is missing, and the quoted text names the field in
        // that error.
        target.topBackground = Utils.findRequiredView(source, R.id.view_top_background, "field 'topBackground'");
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_market_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");

        View btnEditModeView = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEditMode' and method 'onClick'");
        target.btnEditMode = btnEditModeView;
        this.btnEditModeView = btnEditModeView;
        // Butter Knife's DebouncingOnClickListener ignores rapid repeat clicks, and that guard is
        // shared across every debounced view.
        btnEditModeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

        View btnAddTagView = Utils.findRequiredView(source, R.id.btn_add_tag, "field 'btnAddTag' and method 'onClick'");
        target.btnAddTag = btnAddTagView;
        this.btnAddTagView = btnAddTagView;
        btnAddTagView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MarketFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared first, so any later call to unbind fails at the null check above.
        this.target = null;

        target.topBackground = null;
        target.appBarLayout = null;
        target.pagerSlidingTab = null;
        target.viewPager = null;
        target.titleBar = null;
        target.btnEditMode = null;
        target.btnAddTag = null;

        // Removing the listeners stops these views from keeping a reference to the fragment after
        // unbinding.
        btnEditModeView.setOnClickListener(null);
        btnEditModeView = null;

        btnAddTagView.setOnClickListener(null);
        btnAddTagView = null;
    }
}
