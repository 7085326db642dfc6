/*
 * Binds the three views of a TopicBeanRecyclerItem from its item view by resource id, failing if
 * any view is missing or has the wrong type, and clears those fields again on unbind. Unbinding
 * can happen only once per binding instance.
 */
package com.allaren.alchemy.business.publish.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class SelectTopicItemFactory$TopicBeanRecyclerItem_ViewBinding implements Unbinder {
  private SelectTopicItemFactory.TopicBeanRecyclerItem target;

  @UiThread
  public SelectTopicItemFactory$TopicBeanRecyclerItem_ViewBinding(SelectTopicItemFactory.TopicBeanRecyclerItem target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvUserCount = Utils.findRequiredViewAsType(source, R.id.tv_user_count, "field 'tvUserCount'", TextView.class);
    target.viewNewTag = Utils.findRequiredView(source, R.id.tv_new_tag, "field 'viewNewTag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTopicItemFactory.TopicBeanRecyclerItem target = this.target;
    // A second unbind throws because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvUserCount = null;
    target.viewNewTag = null;
  }
}
