/*
 * Connects a TopicDetailActivity to its layout. The constructor stores the toolbar, header text
 * views, app bar, top background and title bar in the activity's fields, and wires the publish
 * button to onClickPublish through a debouncing listener. unbind clears these and may run only
 * once.
 */
package com.allaren.alchemy.business.discussion;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.base.widget.font.TextView;

public class TopicDetailActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    private TopicDetailActivity target;
    /**
     * Kept only so unbind can detach the publish listener; the activity holds no field for that
     * button.
     */
    private View viewPublish;

    @UiThread
    public TopicDetailActivity_ViewBinding(final TopicDetailActivity target, View source) {
        super(target, source);
        this.target = target;
        target.toolbarLayout = (CollapsingToolbarLayout) Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
        target.topBackground = Utils.findRequiredView(source, R.id.view_top_background, "field 'topBackground'");
        target.appBarLayout = (AppBarLayout) Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.tvPostCount = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_post_count, "field 'tvPostCount'", TextView.class);
        target.tvUserCount = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_user_count, "field 'tvUserCount'", TextView.class);
        // Bound from layout_title_bar; initView later attaches its scroll-to-top tap listener.
        target.titleBar = Utils.findRequiredView(source, R.id.layout_title_bar, "field 'titleBar'");
        View view = Utils.findRequiredView(source, R.id.btn_publish, "method 'onClickPublish'");
        this.viewPublish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickPublish(p0);
            }
        });
    }

    /**
     * Throws if called twice, because target is set to null on the first call.
     */
    public void unbind() {
        TopicDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbarLayout = null;
        target.topBackground = null;
        target.appBarLayout = null;
        target.tvPostCount = null;
        target.tvUserCount = null;
        target.titleBar = null;
        // The listener captures target, so it is removed to drop the button's reference to the
        // activity.
        this.viewPublish.setOnClickListener(null);
        this.viewPublish = null;
        super.unbind();
    }
}
