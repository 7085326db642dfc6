/*
 * Binds a collection row's views into the row's fields and sends delete-button taps to
 * onClickDelete; unbind undoes it. The constructor looks up each view by id in source and fails if
 * any is missing or has the wrong type. It keeps the delete button so unbind can detach that
 * listener later.
 */
package com.allaren.alchemy.business.mine.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.discussion.widget.ninegridimageview.NineGridView;
import com.allaren.alchemy.component.text.widget.RichTextView;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.widget.font.TextView;

public class CollectionItemFactory$CollectionRecyclerItem_ViewBinding implements Unbinder
{
  private CollectionItemFactory.CollectionRecyclerItem target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View viewBtnDelete;

  @UiThread
  public CollectionItemFactory$CollectionRecyclerItem_ViewBinding(final CollectionItemFactory.CollectionRecyclerItem target,
      View source)
  {
    this.target = target;

    View view;
    target.ivPublisherHead = Utils.findRequiredViewAsType(source, R.id.iv_publisher_head, "field 'ivPublisherHead'", AdoreImageView.class);
    target.tvNick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tvNick'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", RichTextView.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.layout_photo, "field 'photoView'", NineGridView.class);
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onClickDelete'");
    viewBtnDelete = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that come right after one it has
    // already passed on.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onClickDelete(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    CollectionItemFactory.CollectionRecyclerItem target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing fields
    // twice.
    if (target==null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivPublisherHead = null;
    target.tvNick = null;
    target.tvTime = null;
    target.tvContent = null;
    target.photoView = null;

    // Detaching the listener stops the button from keeping the anonymous listener, and through it
    // the row, reachable.
    viewBtnDelete.setOnClickListener(null);
    viewBtnDelete = null;
  }
}
