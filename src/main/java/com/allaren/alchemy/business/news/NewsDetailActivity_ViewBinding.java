/*
 * Connects a NewsDetailActivity to its layout. It binds two fields, the comment count and the
 * collect button. Clicks on the collect, comment and share views go to the activity's onClick
 * through debouncing listeners. Each clickable view is kept so unbind can detach its listener
 * before the base web binding is released.
 */
package com.allaren.alchemy.business.news;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.common.WebActivity_ViewBinding;
import com.allaren.base.widget.font.TextView;

public class NewsDetailActivity_ViewBinding extends WebActivity_ViewBinding {
  private NewsDetailActivity target;

  private View btnCollectView;

  private View btnCommentView;

  private View btnShareView;

  @UiThread
  public NewsDetailActivity_ViewBinding(final NewsDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_collect, "field 'btnCollect' and method 'onClick'");
    target.btnCollect = Utils.castView(view, R.id.btn_collect, "field 'btnCollect'", ImageView.class);
    btnCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The comment and share views only get a click listener. They are kept in this binding, not in
    // activity fields, which is why unbind clears no activity field for them.
    view = Utils.findRequiredView(source, R.id.btn_comment, "method 'onClick'");
    btnCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onClick'");
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NewsDetailActivity target = this.target;
    // Calling unbind a second time throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommentCount = null;
    target.btnCollect = null;

    // Detaching the listeners stops the views from calling back into the activity after unbind.
    btnCollectView.setOnClickListener(null);
    btnCollectView = null;
    btnCommentView.setOnClickListener(null);
    btnCommentView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;

    super.unbind();
  }
}
