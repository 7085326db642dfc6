/*
 * Binds WebActivity's view fields from the inflated layout and clears them on unbind. web_view is
 * required, prob_progress_view is optional and type-checked, and view_error_state is looked up
 * directly, so it may be null. A second unbind throws IllegalStateException, and the parent's
 * unbind runs after the fields are cleared.
 */
package com.allaren.alchemy.business.common;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.LinearProgressBar;

public class WebActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
  private WebActivity target;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target, View source) {
    super(target, source);

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.linearProgressBar = Utils.findOptionalViewAsType(source, R.id.prob_progress_view, "field 'linearProgressBar'", LinearProgressBar.class);
    target.errorView = source.findViewById(R.id.view_error_state);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.linearProgressBar = null;
    target.errorView = null;

    super.unbind();
  }
}
