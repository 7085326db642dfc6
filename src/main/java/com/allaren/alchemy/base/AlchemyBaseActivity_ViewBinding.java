/*
 * Binding for AlchemyBaseActivity. It wires btn_back clicks to target.back through a debounced
 * listener, and unbind removes that listener again.
 */
package com.allaren.alchemy.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.allaren.alchemy.R;

public class AlchemyBaseActivity_ViewBinding implements Unbinder {
  private AlchemyBaseActivity target;

  private View backButton;

  @UiThread
  public AlchemyBaseActivity_ViewBinding(final AlchemyBaseActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.btn_back);
    // The view may be missing, matching the @Optional on back(). When it is missing, backButton
    // stays null and no click handler is set.
    if (view != null) {
      backButton = view;
      // The debounced listener drops taps that come in quick succession, so back() is not called
      // twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.back(clicked);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // Because target is cleared here, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (backButton != null) {
      backButton.setOnClickListener(null);
      backButton = null;
    }
  }
}
