/*
 * Binds SearchActivity's fields and handlers to views found under the given root view, and undoes
 * that binding in unbind. The constructor finds each required view by id and assigns it into the
 * activity. It then attaches a text watcher to the search box and debounced click listeners to the
 * clear-history and cancel buttons. Views that carry listeners are also kept in this binding's own
 * fields so unbind can detach them. unbind may run only once: a second call finds target already
 * null and throws.
 */
package com.allaren.alchemy.business.search;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.viewpager.PagerSlidingTab;
import com.allaren.base.widget.font.EditText;

public class SearchActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    /**
     * Activity being bound; unbind sets it to null, which is how a repeat unbind is detected.
     */
    private SearchActivity target;
    /**
     * Kept separately from the activity field so unbind can still remove the watcher after the
     * activity's fields are nulled.
     */
    private View etSearchView;
    private TextWatcher searchTextWatcher;
    private View clearHistoryView;
    private View cancelView;

    /**
     * Must run on the UI thread, since it looks up views and attaches listeners to them.
     */
    @UiThread
    public SearchActivity_ViewBinding(SearchActivity activity, View source) {
        // The superclass binds the base activity's views before this class binds its own.
        super(activity, source);
        this.target = activity;
        // The description string is what the helper puts in its error message if the id is missing
        // from the layout.
        View etSearchView = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onSearchChange'");
        activity.etSearch = Utils.castView(etSearchView, R.id.et_search, "field 'etSearch'", EditText.class);
        this.etSearchView = etSearchView;
        // Only onTextChanged forwards, passing start, before-count and count unchanged; the other
        // two callbacks do nothing.
        this.searchTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                activity.onSearchChange(charSequence, i, i2, i3);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        ((TextView) etSearchView).addTextChangedListener(this.searchTextWatcher);
        activity.ivSearch = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch'");
        activity.pagerSlidingTab = Utils.findRequiredViewAsType(source, R.id.tab_sliding, "field 'pagerSlidingTab'", PagerSlidingTab.class);
        activity.layoutSearchResult = Utils.findRequiredView(source, R.id.layout_search_result, "field 'layoutSearchResult'");
        activity.layoutSearchHistory = Utils.findRequiredView(source, R.id.layout_search_history, "field 'layoutSearchHistory'");
        activity.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.fbx_layout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
        View clearHistoryView = Utils.findRequiredView(source, R.id.btn_clear_history, "field 'btnClearHistory' and method 'clearHistory'");
        activity.btnClearHistory = clearHistoryView;
        this.clearHistoryView = clearHistoryView;
        // The debouncing listener ignores further clicks until it resets on the main thread, so a
        // fast double tap calls clearHistory once.
        clearHistoryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.clearHistory(view);
            }
        });
        activity.tvHistoryTitle = Utils.findRequiredViewAsType(source, R.id.tv_history_title, "field 'tvHistoryTitle'", com.allaren.base.widget.font.TextView.class);
        // The cancel button has no activity field; only its click is bound, and it goes to
        // onBackPressed.
        View cancelView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onBackPressed'");
        this.cancelView = cancelView;
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity activity = this.target;
        if (activity != null) {
            this.target = null;
            activity.etSearch = null;
            activity.ivSearch = null;
            activity.pagerSlidingTab = null;
            activity.layoutSearchResult = null;
            activity.layoutSearchHistory = null;
            activity.historyFlexboxLayout = null;
            activity.btnClearHistory = null;
            activity.tvHistoryTitle = null;
            ((TextView) this.etSearchView).removeTextChangedListener(this.searchTextWatcher);
            this.searchTextWatcher = null;
            this.etSearchView = null;
            this.clearHistoryView.setOnClickListener(null);
            this.clearHistoryView = null;
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
            // The superclass clears its own bindings last, after this class's listeners are gone.
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
