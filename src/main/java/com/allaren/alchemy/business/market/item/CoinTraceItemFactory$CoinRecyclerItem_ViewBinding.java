/*
 * Extends the coin row binding with the follow checkbox and its container for the trace item. The
 * parent constructor binds the shared text views and the delete button first, and then the two
 * extra views are looked up as required. unbind clears its own fields before delegating, and each
 * level checks its own target.
 */
package com.allaren.alchemy.business.market.item;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.check.SmoothCheckBox;

public class CoinTraceItemFactory$CoinRecyclerItem_ViewBinding extends CoinItemFactory$CoinRecyclerItem_ViewBinding
{
    /**
     * Separate from the parent binding's private target field; each level clears and checks its
     * own copy.
     */
    private CoinTraceItemFactory.CoinRecyclerItem target;

    @UiThread
    public CoinTraceItemFactory$CoinRecyclerItem_ViewBinding(
            CoinTraceItemFactory.CoinRecyclerItem target,
            View source)
    {
        super(target, source);

        this.target = target;

        target.checkFollow = Utils
                .findRequiredViewAsType(source, R.id.check_follow, "field 'checkFollow'", SmoothCheckBox.class);
        target.layoutCheckFollow = Utils
                .findRequiredView(source, R.id.layout_check_follow, "field 'layoutCheckFollow'");
    }

    @Override
    public void unbind()
    {
        CoinTraceItemFactory.CoinRecyclerItem target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.checkFollow = null;
        target.layoutCheckFollow = null;

        super.unbind();
    }
}
