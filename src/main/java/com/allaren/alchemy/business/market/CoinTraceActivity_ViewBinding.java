/*
 * Connects CoinTraceActivity's views to its fields and sends each change in the search box to
 * onSearchChange. unbind removes all of this and can run only once; a second call throws.
 */
package com.allaren.alchemy.business.market;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.base.widget.font.EditText;

public class CoinTraceActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {

    private CoinTraceActivity target;
    private View searchView;
    private TextWatcher searchWatcher;

    /**
     * Each lookup throws if the view is missing from the layout, and the description string is
     * used in that error message.
     */
    @UiThread
    public CoinTraceActivity_ViewBinding(CoinTraceActivity target, View source) {
        super(target, source);

        this.target = target;

        View searchView = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onSearchChange'");
        target.etSearch = Utils.castView(searchView, R.id.et_search, "field 'etSearch'", EditText.class);
        this.searchView = searchView;
        // Only onTextChanged passes the event on; the before and after callbacks are left empty.
        searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onSearchChange(s, start, before, count);
            }
        };
        ((TextView) searchView).addTextChangedListener(searchWatcher);

        target.tvTitlePrice = Utils.findRequiredViewAsType(source, R.id.tv_title_price, "field 'tvTitlePrice'", com.allaren.base.widget.font.TextView.class);
        target.tvTitleChange = Utils.findRequiredViewAsType(source, R.id.tv_title_change, "field 'tvTitleChange'", com.allaren.base.widget.font.TextView.class);
    }

    @Override
    public void unbind() {
        CoinTraceActivity target = this.target;
        // target is set to null on the first unbind, so a second call fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.etSearch = null;
        target.tvTitlePrice = null;
        target.tvTitleChange = null;

        ((TextView) searchView).removeTextChangedListener(searchWatcher);
        searchWatcher = null;

        searchView = null;

        super.unbind();
    }
}
