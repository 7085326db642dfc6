/*
 * Binds DiscussionFragment's title bar and tab strip from its layout; findRequiredViewAsType also
 * checks the tab view's type. unbind nulls both fields and throws IllegalStateException if called
 * a second time, since target is cleared on the first call.
 */
package com.allaren.alchemy.business.discussion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;

public class DiscussionFragment_ViewBinding implements Unbinder {
  private DiscussionFragment target;

  @UiThread
  public DiscussionFragment_ViewBinding(DiscussionFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_discussion_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscussionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.pagerSlidingTab = null;
  }
}
