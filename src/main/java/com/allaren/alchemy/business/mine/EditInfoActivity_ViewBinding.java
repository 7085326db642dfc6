/*
 * Binds EditInfoActivity's views after the base activity binding has run. It fills the nickname,
 * profile and counter fields, binds the avatar as both a field and the click target for
 * selectHead, and binds the submit button only as the click target for submit. Both clicks go
 * through debouncing listeners. unbind clears the four fields, detaches both listeners and then
 * lets the base binding release its own views; a second call throws.
 */
package com.allaren.alchemy.business.mine;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

public class EditInfoActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding
{
    /**
     * This binding's own reference to the activity, separate from the base binding's; null after
     * unbind.
     */
    private EditInfoActivity target;

    /**
     * Held only so unbind can remove the avatar's click listener.
     */
    private View headClickView;

    private View submitClickView;

    @UiThread
    public EditInfoActivity_ViewBinding(EditInfoActivity target, View source)
    {
        super(target, source);

        this.target = target;

        target.etNick = Utils.findRequiredViewAsType(source, R.id.et_nick, "field 'etNick'", EditText.class);
        target.etProfile = Utils
                .findRequiredViewAsType(source, R.id.et_profile, "field 'etProfile'", EditText.class);
        target.tvProfileCount = Utils
                .findRequiredViewAsType(source, R.id.tv_profile_count, "field 'tvProfileCount'", TextView.class);

        // Looked up once as a plain View so that the same instance serves as the click target and,
        // after a checked cast, as the ivHead field. The description names both uses for the error
        // raised when the view is missing.
        View head = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'selectHead'");
        target.ivHead = Utils
                .castView(head, R.id.iv_head, "field 'ivHead'", AdoreImageView.class);
        headClickView = head;
        head.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.selectHead(p0);
            }
        });

        // A required lookup even though no field stores it, so a layout without btn_submit fails
        // at bind time.
        View btnSubmit = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
        submitClickView = btnSubmit;
        btnSubmit.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.submit(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        EditInfoActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etNick = null;
        target.etProfile = null;
        target.tvProfileCount = null;
        target.ivHead = null;

        // No null check is needed here, because both views came from required lookups, which throw
        // rather than return null.
        headClickView.setOnClickListener(null);
        headClickView = null;

        submitClickView.setOnClickListener(null);
        submitClickView = null;

        // Runs last, after this level's fields and listeners are cleared, so the base binding
        // checks and clears its own target.
        super.unbind();
    }
}
