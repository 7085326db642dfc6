/*
 * Connects SelectTopicActivity's search field and cancel button to its layout. A single lookup of
 * the search view fills the etSearch field and attaches a TextWatcher that forwards only
 * onTextChanged to onSearchChange. The cancel button gets a debounced listener that calls
 * onBackPressed. The views and the watcher are stored so unbind can detach exactly those objects.
 */
package com.allaren.alchemy.business.publish;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.base.widget.font.EditText;

public class SelectTopicActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
  private SelectTopicActivity target;

  private View viewSearch;

  private TextWatcher searchTextWatcher;

  private View viewCancel;

  @UiThread
  public SelectTopicActivity_ViewBinding(final SelectTopicActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The same view serves both the field and the text-change method; castView then checks that it
    // is the expected EditText type.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onSearchChange'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewSearch = view;
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchChange(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBackPressed'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SelectTopicActivity target = this.target;
    // target is cleared first, so a second unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;

    ((TextView) viewSearch).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    viewSearch = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;

    super.unbind();
  }
}
