/*
 * Looks up the three text views of an ImportNewsRecyclerItem by id inside the given root view and
 * stores them in its fields; unbind later sets those fields back to null.
 */
package com.allaren.alchemy.business.notify.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class ImportNewsItemFactory$ImportNewsRecyclerItem_ViewBinding implements Unbinder {
  private ImportNewsItemFactory.ImportNewsRecyclerItem target;

  @UiThread
  public ImportNewsItemFactory$ImportNewsRecyclerItem_ViewBinding(ImportNewsItemFactory.ImportNewsRecyclerItem target,
      View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted field name is what an
    // error reports when it does not.
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImportNewsItemFactory.ImportNewsRecyclerItem target = this.target;
    // Target is cleared just below, so a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvTime = null;
    target.tvTitle = null;
  }
}
