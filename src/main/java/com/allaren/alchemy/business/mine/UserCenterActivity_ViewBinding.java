/*
 * Binds UserCenterActivity's app bar, tab strip, pager, title bar, shadow and menu views after the
 * base binding runs. Clicks on the menu reach onClickMenu through a debouncing listener. unbind
 * can run only once: it clears these fields and the menu listener, then calls the base unbind, and
 * a second call throws IllegalStateException.
 */
package com.allaren.alchemy.business.mine;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;

public class UserCenterActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    /**
     * Nulled in unbind, which makes a second unbind throw before anything is cleared.
     */
    private UserCenterActivity target;

    private View viewBtnMenu;

    @UiThread
    public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
        // The base class binds its own views first, from the same source.
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.layout_appbar, "field 'appBarLayout'");
        target.appBarLayout = Utils.castView(view, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
        view = Utils.findRequiredView(source, R.id.tab_sliding, "field 'pagerSlidingTab'");
        target.pagerSlidingTab = Utils.castView(view, R.id.tab_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
        view = Utils.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        target.viewPager = Utils.castView(view, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = view;
        view = Utils.findRequiredView(source, R.id.view_shadow, "field 'viewShadow'");
        target.viewShadow = view;
        view = Utils.findRequiredView(source, R.id.btn_menu, "field 'btnMenu' and method 'onClickMenu'");
        target.btnMenu = view;
        viewBtnMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMenu(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserCenterActivity t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        t.appBarLayout = null;
        t.pagerSlidingTab = null;
        t.viewPager = null;
        t.titleBar = null;
        t.viewShadow = null;
        t.btnMenu = null;

        // The anonymous listener holds target, so it is removed before the kept view is dropped.
        viewBtnMenu.setOnClickListener(null);
        viewBtnMenu = null;

        // The base unbind runs last, after this class has cleared its own fields.
        super.unbind();
    }
}
