/*
 * Extends the comment binding with the parent row's arrow and bottom line. The constructor runs
 * the base binding first, then looks up iv_child_arrow and bottom_line, both required. unbind
 * clears these two fields and then hands over to the base unbind, which clears the rest and
 * detaches the click listeners.
 */
package com.allaren.alchemy.business.news.item.comment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class CommentParentItemFactory$CommentParentRecyclerItem_ViewBinding extends CommentItemFactory$CommentRecyclerItem_ViewBinding {
  private CommentParentItemFactory.CommentParentRecyclerItem target;

  @UiThread
  public CommentParentItemFactory$CommentParentRecyclerItem_ViewBinding(
      CommentParentItemFactory.CommentParentRecyclerItem target, View source) {
    super(target, source);

    this.target = target;

    target.arrow = Utils.findRequiredView(source, R.id.iv_child_arrow, "field 'arrow'");
    target.line = Utils.findRequiredView(source, R.id.bottom_line, "field 'line'");
  }

  @Override
  public void unbind() {
    CommentParentItemFactory.CommentParentRecyclerItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This class keeps its own target, so this check and the base one both run, and either throws
    // on a second unbind.
    this.target = null;

    target.arrow = null;
    target.line = null;

    super.unbind();
  }
}
