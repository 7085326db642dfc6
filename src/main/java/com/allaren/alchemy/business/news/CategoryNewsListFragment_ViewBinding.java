/*
 * Binds the new-items notice view to the fragment's tvNewNotify field and sends its clicks through
 * a debouncing listener to the fragment's onClick. unbind clears both the field and the listener.
 */
package com.allaren.alchemy.business.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class CategoryNewsListFragment_ViewBinding implements Unbinder {

    private CategoryNewsListFragment fragment;

    private View notifyView;

    @UiThread
    public CategoryNewsListFragment_ViewBinding(CategoryNewsListFragment fragment, View source) {
        this.fragment = fragment;
        View view;

        // If the layout lacks this view, the lookup fails with a message naming the field and the
        // method.
        view = Utils.findRequiredView(source, R.id.tv_push_new_notify, "field 'tvNewNotify' and method 'onClick'");
        fragment.tvNewNotify = Utils.castView(view, R.id.tv_push_new_notify, "field 'tvNewNotify'", TextView.class);
        notifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClick(view);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        CategoryNewsListFragment fragment = this.fragment;
        // A second unbind throws, because the first one cleared the fragment reference.
        if (fragment == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        fragment.tvNewNotify = null;

        notifyView.setOnClickListener(null);
        notifyView = null;
    }

}
