/*
 * Connects a NewsCommentActivity to its layout. The constructor finds ten required views in the
 * source view and stores them in the activity's fields. Clicks on the collect, share and reply
 * buttons go to the activity's single onClick through debouncing listeners. Those three views are
 * also kept here so that unbind can detach their listeners. unbind may run only once: it clears
 * the activity's fields and the listeners, then releases the base binding.
 */
package com.allaren.alchemy.business.news;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;

public class NewsCommentActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
  private NewsCommentActivity target;

  private View btnCollectView;

  private View btnShareView;

  private View btnReplyView;

  @UiThread
  public NewsCommentActivity_ViewBinding(final NewsCommentActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each findRequired call throws an exception that names the quoted field when the id is
    // missing from the layout or has the wrong type. A layout change therefore fails at bind time
    // instead of leaving a null field.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.viewShadow = Utils.findRequiredView(source, R.id.view_shadow, "field 'viewShadow'");
    target.viewShadowBottom = Utils.findRequiredView(source, R.id.view_shadow_bottom, "field 'viewShadowBottom'");
    target.flexboxLayout = Utils.findRequiredViewAsType(source, R.id.fbx_layout, "field 'flexboxLayout'", FlexboxLayout.class);
    // The collect view is looked up once. It is cast to ImageView for the activity field, and the
    // same view is kept in btnCollectView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_collect, "field 'btnCollect' and method 'onClick'");
    target.btnCollect = Utils.castView(view, R.id.btn_collect, "field 'btnCollect'", ImageView.class);
    btnCollectView = view;
    // The debouncing listener ignores a click that arrives while an earlier click on a bound view
    // is still being handled. A fast double tap therefore reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onClick'");
    target.btnShare = view;
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reply, "field 'btnReply' and method 'onClick'");
    target.btnReply = view;
    btnReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NewsCommentActivity target = this.target;
    // A second unbind finds target already null and throws, so nothing is cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.pagerSlidingTab = null;
    target.viewPager = null;
    target.titleBar = null;
    target.viewShadow = null;
    target.viewShadowBottom = null;
    target.flexboxLayout = null;
    target.btnCollect = null;
    target.btnShare = null;
    target.btnReply = null;

    // The kept views lose their listeners here. Without this, each view would still hold a
    // listener that refers to the activity.
    btnCollectView.setOnClickListener(null);
    btnCollectView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;
    btnReplyView.setOnClickListener(null);
    btnReplyView = null;

    // The base binding is released only after this class has cleared its own references.
    super.unbind();
  }
}
