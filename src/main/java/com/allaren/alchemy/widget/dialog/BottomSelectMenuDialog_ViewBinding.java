/*
 * Binds BottomSelectMenuDialog's recycler, title and subtitle fields to the inflated layout and
 * routes btn_sure clicks to clickSure; unbind reverses this. rv_list and btn_sure are required,
 * and ButterKnife throws if either is missing. tv_title and tv_subtitle may be absent and then
 * stay null, which matches the dialog's null checks.
 */
package com.allaren.alchemy.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class BottomSelectMenuDialog_ViewBinding implements Unbinder
{
    private BottomSelectMenuDialog target;

    /**
     * Held only so unbind can remove the listener set on it.
     */
    private View sureButton;

    @UiThread
    public BottomSelectMenuDialog_ViewBinding(final BottomSelectMenuDialog target, View source)
    {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findOptionalViewAsType(source, R.id.tv_subtitle, "field 'tvSubTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_sure, "method 'clickSure'");
        sureButton = view;
        // Clicks pass through ButterKnife's debouncing listener before reaching clickSure.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.clickSure(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        BottomSelectMenuDialog target = this.target;
        // Clearing target first makes any later unbind call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvTitle = null;
        target.tvSubTitle = null;

        sureButton.setOnClickListener(null);
        sureButton = null;
    }
}
