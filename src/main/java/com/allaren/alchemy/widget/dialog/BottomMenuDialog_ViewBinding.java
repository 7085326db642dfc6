/*
 * Connects BottomMenuDialog's annotated fields and cancel click to the views of its inflated
 * layout. The constructor fills recyclerView and tvTitle from source and hooks btn_cancel to
 * clickCancel, and unbind clears them again. A missing required view makes ButterKnife throw
 * during construction, while an absent tv_title just leaves the field null.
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

public class BottomMenuDialog_ViewBinding implements Unbinder
{
    private BottomMenuDialog target;

    /**
     * Kept so unbind can detach the click listener installed here.
     */
    private View cancelButton;

    @UiThread
    public BottomMenuDialog_ViewBinding(final BottomMenuDialog target, View source)
    {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
        cancelButton = view;
        // Clicks pass through ButterKnife's debouncing listener before reaching clickCancel.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.clickCancel(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        BottomMenuDialog target = this.target;
        // Clearing target below makes a second unbind call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.tvTitle = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
