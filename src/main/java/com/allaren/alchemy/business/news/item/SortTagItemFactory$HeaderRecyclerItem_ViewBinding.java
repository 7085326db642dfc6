/*
 * Connects a SortTagItemFactory.HeaderRecyclerItem to its layout by storing the required tv_name
 * TextView in the item's tvName field, and clears that field again on unbind.
 */
package com.allaren.alchemy.business.news.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class SortTagItemFactory$HeaderRecyclerItem_ViewBinding implements Unbinder {
    private SortTagItemFactory.HeaderRecyclerItem target;

    @UiThread
    public SortTagItemFactory$HeaderRecyclerItem_ViewBinding(SortTagItemFactory.HeaderRecyclerItem target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SortTagItemFactory.HeaderRecyclerItem target = this.target;
        // Unbind clears the target reference before the field, so a second call throws instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tvName = null;

    }
}
