/*
 * Connects a TagDetailActivity to its layout. The constructor finds each required view in source
 * by id, casts it to the field's type and assigns it to the activity. It also attaches debounced
 * click listeners that call follow and onClickPublish. unbind may run only once after
 * construction: it nulls every assigned field, detaches both listeners and then unbinds the base
 * class.
 */
package com.allaren.alchemy.business.market;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.widget.font.TextView;

public class TagDetailActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {

    /**
     * Set to null by unbind; a null target marks the bindings as already cleared.
     */
    private TagDetailActivity target;

    /**
     * The two clickable views, kept so unbind can remove their listeners.
     */
    private View followView, publishView;

    @UiThread
    public TagDetailActivity_ViewBinding(TagDetailActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the
        // view has another type, so a mismatched layout fails here.
        target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
        target.topBackground = Utils.findRequiredView(source, R.id.view_top_background, "field 'topBackground'");
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'subTitle'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);

        View view;
        // One view serves as both the btnFollow field and the source of the follow click, so it is
        // found once and then cast.
        view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'follow'");
        target.btnFollow = Utils.castView(view, R.id.btn_follow, "field 'btnFollow'", TextView.class);
        followView = view;
        // DebouncingOnClickListener ignores clicks that come too quickly after one another, so a
        // fast double tap calls follow once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.follow(v);
            }
        });

        target.layoutTitleBar = Utils.findRequiredView(source, R.id.layout_title_bar, "field 'layoutTitleBar'");

        view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btnPublish' and method 'onClickPublish'");
        target.btnPublish = Utils.castView(view, R.id.btn_publish, "field 'btnPublish'", FloatingActionButton.class);
        publishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPublish(v);
            }
        });
    }

    @Override
    public void unbind() {
        TagDetailActivity target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbarLayout = null;
        target.topBackground = null;
        target.appBarLayout = null;
        target.pagerSlidingTab = null;
        target.viewPager = null;
        target.subTitle = null;
        target.tvInfo = null;
        target.btnFollow = null;
        target.layoutTitleBar = null;
        target.btnPublish = null;

        // The listeners capture the activity, so they are removed to stop the views from holding
        // it after unbinding.
        followView.setOnClickListener(null);
        followView = null;
        publishView.setOnClickListener(null);
        publishView = null;

        // The base class is unbound last, after this class's own fields.
        super.unbind();
    }
}
