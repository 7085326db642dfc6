/*
 * Binds the views of CommentItemFactory.CommentRecyclerItem and wires its two click handlers. The
 * avatar is optional and stays null when the layout has no iv_head; every other view is required.
 * Clicks on the nick go to onClickUser and clicks on the admire layout go to clickAdmire, each
 * through a DebouncingOnClickListener. unbind clears the fields and detaches both listeners.
 */
package com.allaren.alchemy.business.news.item.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.widget.image.AdoreImageView;

public class CommentItemFactory$CommentRecyclerItem_ViewBinding implements Unbinder {
  private CommentItemFactory.CommentRecyclerItem target;

  /**
   * Kept so unbind can remove the listener from the nick view after the field on target has been
   * cleared.
   */
  private View tvNickView;

  private View admireLayoutView;

  @UiThread
  public CommentItemFactory$CommentRecyclerItem_ViewBinding(final CommentItemFactory.CommentRecyclerItem target,
      View source) {
    this.target = target;

    // Reused for the two views that get a listener; castView checks that the nick view is a
    // TextView before it is stored.
    View view;
    target.ivPhoto = Utils.findOptionalViewAsType(source, R.id.iv_head, "field 'ivPhoto'", AdoreImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_nick, "field 'tvNick' and method 'onClickUser'");
    target.tvNick = Utils.castView(view, R.id.tv_nick, "field 'tvNick'", TextView.class);
    tvNickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUser(p0);
      }
    });
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_user_tag, "field 'tvTag'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", RichTextView.class);
    target.tvAdmireCount = Utils.findRequiredViewAsType(source, R.id.iv_admire_count, "field 'tvAdmireCount'", TextView.class);
    target.ivAdmire = Utils.findRequiredViewAsType(source, R.id.iv_admire, "field 'ivAdmire'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_admire, "field 'layoutAdmire' and method 'clickAdmire'");
    // layoutAdmire is held as a plain View, so it needs no cast.
    target.layoutAdmire = view;
    admireLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAdmire(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentItemFactory.CommentRecyclerItem target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvNick = null;
    target.tvTag = null;
    target.tvTime = null;
    target.tvContent = null;
    target.tvAdmireCount = null;
    target.ivAdmire = null;
    target.layoutAdmire = null;

    // Removing the listeners drops their references to target along with the view references.
    tvNickView.setOnClickListener(null);
    tvNickView = null;
    admireLayoutView.setOnClickListener(null);
    admireLayoutView = null;
  }
}
