/*
 * Binds the three views of a coin search row (the follow button, the name and the info text) to
 * the row's fields, and clears them again. The constructor looks each view up by id under the
 * given root view and casts it. unbind drops the references.
 */
package com.allaren.alchemy.business.search.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class CoinSearchItemFactory$CoinRecyclerItem_ViewBinding implements Unbinder
{
    private CoinSearchItemFactory.CoinRecyclerItem target;

    @UiThread
    public CoinSearchItemFactory$CoinRecyclerItem_ViewBinding(CoinSearchItemFactory.CoinRecyclerItem target, View source)
    {
        this.target = target;

        // The description string names the field in the error that Butter Knife raises when the id
        // is missing from the layout or the view has the wrong type.
        target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        CoinSearchItemFactory.CoinRecyclerItem target = this.target;
        // A second unbind finds target already null and throws, so each binding may be unbound at
        // most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnFollow = null;
        target.tvName = null;
        target.tvInfo = null;
    }
}
