/*
 * Connects AllForumFragment to its layout: the constructor finds the required publish button,
 * stores it in the fragment and routes its clicks through a debouncing listener to onClickPublish.
 * unbind clears the field and listener and may run only once; a second call throws
 * IllegalStateException because target is already null.
 */
package com.allaren.alchemy.business.discussion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class AllForumFragment_ViewBinding implements Unbinder {
  private AllForumFragment target;

  private View btnPublishView;

  @UiThread
  public AllForumFragment_ViewBinding(final AllForumFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btnPublish' and method 'onClickPublish'");
    target.btnPublish = view;
    // Kept so unbind can detach the listener after the fragment's field is cleared.
    btnPublishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickPublish(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AllForumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPublish = null;

    btnPublishView.setOnClickListener(null);
    btnPublishView = null;
  }
}
