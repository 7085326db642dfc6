/*
 * Wires AreaCodeActivity to its layout. The constructor finds the search box, stores it in
 * etSearch and attaches a text watcher that forwards each change to onSearchChange. The view and
 * the watcher are kept so that unbind can detach that same watcher and clear the field; unbind may
 * run only once, after the constructor.
 */
package com.allaren.alchemy.business.login;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.base.widget.font.EditText;

public class AreaCodeActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding
{
    private AreaCodeActivity target;
    private View editSearchView;
    /**
     * 当文本框改变时回调
     */
    private TextWatcher editSearchTextWatcher;

    @UiThread
    public AreaCodeActivity_ViewBinding(AreaCodeActivity target, View source)
    {
        super(target, source);
        this.target = target;

        View view;
        // region etSearch
        view = Utils.findRequiredView(source, R.id.edit_search, "field 'etSearch' and method 'onSearchChange'");
        // Fails with the quoted description if the found view is not this EditText type.
        target.etSearch = Utils.castView(view, R.id.edit_search, "field 'etSearch'", EditText.class);
        editSearchView = view;
        editSearchTextWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable p1)
            {

            }
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
            {

            }
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
            {
                // Only this callback forwards to the activity; the before and after hooks do
                // nothing.
                target.onSearchChange(p1, p2, p3, p4);
            }
        };
        ((TextView) view).addTextChangedListener(editSearchTextWatcher);
        // endregion etSearch

    }

    @Override
    public void unbind()
    {
        AreaCodeActivity target = this.target;
        // Because target is cleared right after this check, a second unbind call throws here
        // instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.etSearch = null;
        ((TextView) editSearchView).removeTextChangedListener(editSearchTextWatcher);
        editSearchTextWatcher = null;
        editSearchView = null;
        super.unbind();
    }
}
