/*
 * Connects PostPublishActivity's annotated fields and click handlers to its layout and later
 * disconnects them. The constructor looks up each required view in source, stores it in the
 * activity's field, and wraps the three button handlers in DebouncingOnClickListener. The button
 * views are kept in this object because the activity has no fields for them, and unbind needs them
 * to remove the listeners. unbind nulls target before anything else, then clears the activity
 * fields and listeners and lets the base class unbind last.
 */
package com.allaren.alchemy.business.publish;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.component.text.widget.TopicEditText;
import com.allaren.base.widget.font.TextView;

public class PostPublishActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
  private PostPublishActivity target;

  private View viewAddPhoto;

  private View viewAddTopic;

  private View viewSubmit;

  @UiThread
  public PostPublishActivity_ViewBinding(final PostPublishActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails if the id is missing or has the wrong view type; the quoted text names the
    // field in that error.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", TopicEditText.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.layoutBottomBar = Utils.findRequiredView(source, R.id.layout_bottom_bar, "field 'layoutBottomBar'");
    // The view is stored before the listener is set so unbind can detach this exact listener
    // later.
    view = Utils.findRequiredView(source, R.id.btn_add_photo, "method 'onClickAddPhoto'");
    viewAddPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddPhoto(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_topic, "method 'onClickAddTopic'");
    viewAddTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddTopic(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClickSubmit'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubmit(v);
      }
    });
  }

  @Override
  public void unbind() {
    PostPublishActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.etContent = null;
    target.tvCount = null;
    target.recyclerView = null;
    target.layoutBottomBar = null;

    // Listeners are removed through the stored views since the activity's fields don't hold the
    // buttons.
    viewAddPhoto.setOnClickListener(null);
    viewAddPhoto = null;
    viewAddTopic.setOnClickListener(null);
    viewAddTopic = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    super.unbind();
  }
}
