/*
 * Binds ConfirmDialog's two buttons and its message view to the inflated layout and sends clicks
 * from both buttons to the same onClick, which tells them apart by id. All three views are
 * required, and ButterKnife throws if one is missing or is not the expected TextView type. unbind
 * nulls the fields and removes both listeners, and may run only once.
 */
package com.allaren.alchemy.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class ConfirmDialog_ViewBinding implements Unbinder
{
    private ConfirmDialog target;

    /**
     * Both buttons are kept so unbind can detach the listeners installed here.
     */
    private View confirmButton;
    private View cancelButton;

    @UiThread
    public ConfirmDialog_ViewBinding(final ConfirmDialog target, View source)
    {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnSure' and method 'onClick'");
        // The same view serves as the field and as the click source, so a failed cast stops
        // binding before its listener is set.
        target.btnSure = Utils.castView(view, R.id.btn_confirm, "field 'btnSure'", TextView.class);
        confirmButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        ConfirmDialog target = this.target;
        // Fails on a second call, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSure = null;
        target.btnCancel = null;
        target.tvText = null;

        confirmButton.setOnClickListener(null);
        confirmButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
