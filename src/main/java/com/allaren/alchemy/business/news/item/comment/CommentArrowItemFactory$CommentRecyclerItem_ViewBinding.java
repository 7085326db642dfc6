/*
 * Binds the three views of a CommentArrowItemFactory.CommentRecyclerItem from its item view and
 * clears them again. The constructor fills arrow, line and describe from the source view and fails
 * when a required id is missing from it; unbind nulls the same three fields.
 */
package com.allaren.alchemy.business.news.item.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class CommentArrowItemFactory$CommentRecyclerItem_ViewBinding implements Unbinder {
  private CommentArrowItemFactory.CommentRecyclerItem target;

  @UiThread
  public CommentArrowItemFactory$CommentRecyclerItem_ViewBinding(CommentArrowItemFactory.CommentRecyclerItem target,
      View source) {
    this.target = target;

    target.arrow = Utils.findRequiredView(source, R.id.iv_arrow, "field 'arrow'");
    target.line = Utils.findRequiredView(source, R.id.bottom_line, "field 'line'");
    target.describe = Utils.findRequiredViewAsType(source, R.id.tv_describe, "field 'describe'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentArrowItemFactory.CommentRecyclerItem target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrow = null;
    target.line = null;
    target.describe = null;
  }
}
