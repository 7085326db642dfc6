/*
 * Connects a NewsListFragment to its layout. It binds the new-news banner as a field and sends its
 * clicks to the fragment's onClick through a debouncing listener. unbind clears the field and the
 * listener, and it may run only once.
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

public class NewsListFragment_ViewBinding implements Unbinder {
  private NewsListFragment target;

  private View tvNewNotifyView;

  @UiThread
  public NewsListFragment_ViewBinding(final NewsListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_push_new_notify, "field 'tvNewNotify' and method 'onClick'");
    target.tvNewNotify = Utils.castView(view, R.id.tv_push_new_notify, "field 'tvNewNotify'", TextView.class);
    tvNewNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsListFragment target = this.target;
    // A second unbind throws, because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNewNotify = null;

    tvNewNotifyView.setOnClickListener(null);
    tvNewNotifyView = null;
  }
}
