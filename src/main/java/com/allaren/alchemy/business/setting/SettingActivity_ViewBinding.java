/*
 * Wires the settings screen's views to its SettingActivity. The constructor looks up six required
 * views in the source, stores the logout button on the activity, and sends clicks on five views
 * and a long press on the title to the activity's handlers. Each view it finds is also kept in a
 * field so that unbind can detach its listener later. unbind works only once after construction,
 * because a second call finds target null and throws.
 */
package com.allaren.alchemy.business.setting;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;

public class SettingActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {

    private SettingActivity target;
    private View logoutButton;
    private View contactUsItem;
    private View versionItem;
    private View pushItem;
    private View cacheItem;
    private View titleView;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        super(target, source);
        this.target = target;

        View logoutButtonView;
        // findRequiredView fails here if btn_logout is not in the layout, and the description
        // string names the field and method in that error.
        logoutButtonView = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onClick'");
        target.btnLogout = logoutButtonView;
        logoutButton = logoutButtonView;

        // All five click views share the activity's single onClick, so the activity has to tell
        // them apart by the view it receives. The debouncing listener suppresses rapid repeat
        // clicks.
        logoutButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        View contactUsItemView;
        contactUsItemView = Utils.findRequiredView(source, R.id.item_contact_us, "method 'onClick'");
        contactUsItem = contactUsItemView;

        contactUsItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        View versionItemView;
        versionItemView = Utils.findRequiredView(source, R.id.item_version, "method 'onClick'");
        versionItem = versionItemView;

        versionItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        View pushItemView;
        pushItemView = Utils.findRequiredView(source, R.id.item_push, "method 'onClick'");
        pushItem = pushItemView;

        pushItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        View cacheItemView;
        cacheItemView = Utils.findRequiredView(source, R.id.item_cache, "method 'onClick'");
        cacheItem = cacheItemView;

        cacheItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });


        View titleViewView;
        titleViewView = Utils.findRequiredView(source, R.id.tv_title, "method 'onLongClick'");
        titleView = titleViewView;

        // The activity's result is returned unchanged, so the activity decides whether the long
        // press is consumed.
        titleViewView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onLongClick(v);
            }
        });

    }

    @Override
    public void unbind() {
        // The target is copied to a local before the field is nulled, so its btnLogout can still
        // be cleared below. The null check makes a second unbind throw instead of touching views
        // that were already released.
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnLogout = null;


        // Each anonymous listener captures the activity, so removing the listeners stops these
        // views from keeping a reference back to it.
        logoutButton.setOnClickListener(null);
        logoutButton = null;
        contactUsItem.setOnClickListener(null);
        contactUsItem = null;
        versionItem.setOnClickListener(null);
        versionItem = null;
        pushItem.setOnClickListener(null);
        pushItem = null;
        cacheItem.setOnClickListener(null);
        cacheItem = null;

        titleView.setOnLongClickListener(null);
        titleView = null;


        // The base binding is released last, after this class's own views.
        super.unbind();
    }
}
