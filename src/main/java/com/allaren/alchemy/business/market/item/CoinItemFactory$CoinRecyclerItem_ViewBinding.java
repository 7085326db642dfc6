/*
 * Connects a coin row's views to a CoinItemFactory.CoinRecyclerItem and later releases them. The
 * constructor looks up the four text views, which must exist, and the delete button, which may be
 * missing from the layout. When the button is present, its clicks reach the item's onDelete
 * through a debouncing listener. unbind reverses every assignment and detaches that listener, and
 * it can run only once per binding.
 */
package com.allaren.alchemy.business.market.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class CoinItemFactory$CoinRecyclerItem_ViewBinding implements Unbinder
{
    /**
     * Set in the constructor and cleared by unbind; null means the bindings are already released.
     */
    private CoinItemFactory.CoinRecyclerItem target;

    /**
     * Kept only so unbind can detach the click listener; it stays null when the layout has no
     * delete button.
     */
    private View deleteClickView;

    @UiThread
    public CoinItemFactory$CoinRecyclerItem_ViewBinding(CoinItemFactory.CoinRecyclerItem target,
            View view)
    {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvInfo = Utils.findRequiredViewAsType(view, R.id.tv_info, "field 'tvInfo'", TextView.class);
        target.tvChange = Utils
                .findRequiredViewAsType(view, R.id.tv_change, "field 'tvChange'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(view, R.id.tv_price, "field 'tvPrice'", TextView.class);
        // Uses plain findViewById instead of a required lookup, so a layout without btn_delete
        // binds without an exception and target.btnDelete becomes null.
        View btnDelete = view.findViewById(R.id.btn_delete);
        target.btnDelete = btnDelete;
        if (btnDelete != null)
        {
            deleteClickView = btnDelete;
            btnDelete.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View p0)
                {
                    target.onDelete(p0);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind()
    {
        CoinItemFactory.CoinRecyclerItem target = this.target;
        // A second unbind call fails here instead of clearing an item that is already released.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
        target.tvInfo = null;
        target.tvChange = null;
        target.tvPrice = null;
        target.btnDelete = null;

        if (deleteClickView != null)
        {
            deleteClickView.setOnClickListener(null);
            deleteClickView = null;
        }
    }
}
