/*
 * Binds the three views of the fragment's layout to its fields and sends clicks on the notice to
 * the fragment's onClick through a debouncing listener. The constructor must get the inflated
 * layout as source, and unbind clears every binding and may be called only once.
 */
package com.allaren.alchemy.business.news_letter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class NewsLetterFragment_ViewBinding implements Unbinder {

    private NewsLetterFragment target;

    /**
     * Kept so unbind can remove the click listener after the fragment's field is cleared.
     */
    private View notifyView;

    @UiThread
    public NewsLetterFragment_ViewBinding(final NewsLetterFragment target, View source) {
        this.target = target;

        // findRequiredView fails with the quoted description when the id is not in the layout.
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");

        View view = Utils.findRequiredView(source, R.id.tv_push_new_notify, "field 'tvNewNotify' and method 'onClick'");
        target.tvNewNotify = Utils.castView(view, R.id.tv_push_new_notify, "field 'tvNewNotify'", TextView.class);
        notifyView = view;
        // The debouncing listener drops clicks that follow another click too closely.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.tvTitleTime = Utils.findRequiredViewAsType(source, R.id.tv_title_time, "field 'tvTitleTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsLetterFragment target = this.target;
        // A second unbind throws, because the first one nulls the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.tvNewNotify = null;
        target.tvTitleTime = null;

        // Removing the listener drops the reference to the fragment that the click callback holds.
        notifyView.setOnClickListener(null);
        notifyView = null;
    }

}
