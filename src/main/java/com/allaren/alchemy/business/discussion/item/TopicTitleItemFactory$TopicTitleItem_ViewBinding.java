/*
 * Connects the row's tv_total text view to the item's tvTopicCount field and fails if the layout
 * has no view of that id and type. unbind clears the field and can run only once, since a second
 * call finds the target already null and throws.
 */
package com.allaren.alchemy.business.discussion.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class TopicTitleItemFactory$TopicTitleItem_ViewBinding implements Unbinder {
  private TopicTitleItemFactory.TopicTitleItem target;

  @UiThread
  public TopicTitleItemFactory$TopicTitleItem_ViewBinding(TopicTitleItemFactory.TopicTitleItem target,
      View source) {
    this.target = target;

    target.tvTopicCount = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTopicCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicTitleItemFactory.TopicTitleItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTopicCount = null;
  }
}
