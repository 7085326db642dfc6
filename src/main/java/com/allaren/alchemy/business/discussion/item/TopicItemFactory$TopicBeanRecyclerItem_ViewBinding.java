/*
 * Binds the four TextViews of a topic row onto TopicBeanRecyclerItem by id, and unbind clears them
 * again. No listeners are registered here, so there is nothing to detach; the row's tap is wired
 * in the item itself.
 */
package com.allaren.alchemy.business.discussion.item;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;

public class TopicItemFactory$TopicBeanRecyclerItem_ViewBinding implements Unbinder {
   private TopicItemFactory.TopicBeanRecyclerItem target;

   @UiThread
   public TopicItemFactory$TopicBeanRecyclerItem_ViewBinding(TopicItemFactory.TopicBeanRecyclerItem target, View source) {
      this.target = target;
      target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvPostCount = Utils.findRequiredViewAsType(source, R.id.tv_post_count, "field 'tvPostCount'", TextView.class);
      target.tvUserCount = Utils.findRequiredViewAsType(source, R.id.tv_user_count, "field 'tvUserCount'", TextView.class);
      target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      // A null target means unbind already ran, so a second call throws instead of passing
      // silently.
      TopicItemFactory.TopicBeanRecyclerItem target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.tvName = null;
         target.tvPostCount = null;
         target.tvUserCount = null;
         target.tvTime = null;
      }
   }
}
