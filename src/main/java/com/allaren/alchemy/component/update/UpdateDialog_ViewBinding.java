/*
 * Binds UpdateDialog's views by id and routes clicks on its three buttons to the dialog's onClick;
 * unbind undoes this. The constructor looks up each required view in the source, casting the views
 * that are TextViews. It keeps the three clickable views so unbind can detach their listeners.
 * unbind works once: target is cleared on the first call, so a second call throws.
 */
package com.allaren.alchemy.component.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class UpdateDialog_ViewBinding implements Unbinder {
  private UpdateDialog target;

  private View sureButtonView;

  private View cancelButtonView;

  private View tipSureButtonView;

  @UiThread
  public UpdateDialog_ViewBinding(final UpdateDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnSure' and method 'onClick'");
    target.btnSure = Utils.castView(view, R.id.btn_confirm, "field 'btnSure'", TextView.class);
    sureButtonView = view;
    // Each debouncing listener filters rapid repeat clicks before onClick, which applies its own
    // repeat-click check as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_top_confirm, "field 'btnTipSure' and method 'onClick'");
    target.btnTipSure = Utils.castView(view, R.id.btn_top_confirm, "field 'btnTipSure'", TextView.class);
    tipSureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The layout rows are plain Views because onViewInflated only toggles their visibility.
    target.layoutBottomDefault = Utils.findRequiredView(source, R.id.layout_bottom_default, "field 'layoutBottomDefault'");
    target.layoutBottomForce = Utils.findRequiredView(source, R.id.layout_bottom_force, "field 'layoutBottomForce'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateDialog target = this.target;
    // A second unbind fails here instead of dereferencing already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSure = null;
    target.btnCancel = null;
    target.btnTipSure = null;
    target.tvText = null;
    target.tvTitle = null;
    target.layoutBottomDefault = null;
    target.layoutBottomForce = null;

    // Clearing the listeners stops the buttons from holding a reference back to the dialog.
    sureButtonView.setOnClickListener(null);
    sureButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    tipSureButtonView.setOnClickListener(null);
    tipSureButtonView = null;
  }
}
