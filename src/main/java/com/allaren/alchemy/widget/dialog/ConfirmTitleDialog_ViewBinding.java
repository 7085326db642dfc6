/*
 * Binding class that finds the required tv_title view in the inflated layout and stores it in the
 * dialog's field, after the parent binding has set its own fields. Unbinding clears this field
 * first and then delegates to the parent. A second unbind throws because target is already null.
 */
package com.allaren.alchemy.widget.dialog;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class ConfirmTitleDialog_ViewBinding extends ConfirmDialog_ViewBinding {

    private ConfirmTitleDialog target;

    @UiThread
    public ConfirmTitleDialog_ViewBinding(ConfirmTitleDialog target, View source) {
        super(target, source);
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ConfirmTitleDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvTitle = null;
        super.unbind();
    }
}
