/*
 * Extends the base activity binding with the feedback screen's two text fields and its submit
 * button. Taps on the button reach submit through a debouncing listener. The button view is held
 * in a field so that unbind can detach that listener.
 */
package com.allaren.alchemy.business.setting;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.base.widget.font.EditText;

public class FeedBackActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding
{
    private FeedBackActivity target;

    private View submitButton;

    @UiThread
    public FeedBackActivity_ViewBinding(FeedBackActivity target, View source)
    {
        // The base binding runs first, so inherited fields are bound before this class binds its
        // own.
        super(target, source);
        this.target = target;

        target.etContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'etContent'", EditText.class);
        target.etContact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'etContact'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
        submitButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.submit(v);
            }
        });
    }

    @Override
    public void unbind()
    {
        FeedBackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContent = null;
        target.etContact = null;

        submitButton.setOnClickListener(null);
        submitButton = null;

        // Own references are cleared before the base unbind, the reverse of construction order. A
        // repeated call throws before either step runs.
        super.unbind();
    }
}
