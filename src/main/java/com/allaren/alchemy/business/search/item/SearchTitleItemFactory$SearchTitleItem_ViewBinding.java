/*
 * Binds a search section header's title and divider views to the row's fields, and routes taps on
 * the more button to the row's onClickMore. The button view is kept in a field so that unbind can
 * detach its listener and release it.
 */
package com.allaren.alchemy.business.search.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class SearchTitleItemFactory$SearchTitleItem_ViewBinding implements Unbinder
{
    private SearchTitleItemFactory.SearchTitleItem target;

    private View moreButton;

    @UiThread
    public SearchTitleItemFactory$SearchTitleItem_ViewBinding(SearchTitleItemFactory.SearchTitleItem target, View source)
    {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
        View view = Utils.findRequiredView(source, R.id.btn_more, "method 'onClickMore'");
        moreButton = view;
        // DebouncingOnClickListener filters rapid repeated clicks before doClick forwards them to
        // onClickMore, which then applies its own repeat check as well.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClickMore(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        SearchTitleItemFactory.SearchTitleItem target = this.target;
        // A second unbind throws here, before the more button's listener would be cleared again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.viewLine = null;

        moreButton.setOnClickListener(null);
        moreButton = null;
    }
}
