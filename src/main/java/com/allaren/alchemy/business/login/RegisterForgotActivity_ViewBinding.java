/*
 * Connects each view field of RegisterForgotActivity to its view in the layout and forwards clicks
 * on six views to the activity's onClick. Every lookup is required, so a missing id or a wrong
 * view type fails while binding instead of later. The clickable views are kept in their own fields
 * so that unbind can detach their listeners after nulling the activity's fields, and unbind can
 * run only once.
 */
package com.allaren.alchemy.business.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity_ViewBinding;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

public class RegisterForgotActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding {
    /**
     * Held so unbind can clear the activity's fields; set to null on unbind, which marks the
     * bindings as cleared.
     */
    private RegisterForgotActivity target;

    /**
     * Clickable views kept only so their listeners can be removed in unbind; the root view has no
     * matching activity field.
     */
    private View viewAreaCode;
    private View viewProtocol;
    private View viewSubmit;
    private View viewGetAuthCode;
    private View viewGetVoiceCode;
    private View viewRoot;

    @UiThread
    public RegisterForgotActivity_ViewBinding(RegisterForgotActivity target, View source) {
        // The parent class binds its own views first, and this constructor then adds the fields
        // declared here.
        super(target, source);

        this.target = target;

        View view;
        // Each clickable view is found once, cast to the field's type, kept for unbinding and
        // given a debouncing listener that forwards to the shared onClick, which switches on the
        // view id.
        view = Utils.findRequiredView(source, R.id.btn_area_code, "field 'btnAreaCode' and method 'onClick'");
        target.btnAreaCode = Utils.castView(view, R.id.btn_area_code, "field 'btnAreaCode'", TextView.class);
        viewAreaCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_protocol, "field 'btnProtocol' and method 'onClick'");
        target.btnProtocol = Utils.castView(view, R.id.btn_protocol, "field 'btnProtocol'", TextView.class);
        viewProtocol = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.etRePassword = Utils.findRequiredViewAsType(source, R.id.et_repassword, "field 'etRePassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
        target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.etAuthCode = Utils.findRequiredViewAsType(source, R.id.et_auth_code, "field 'etAuthCode'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_get_auth_code, "field 'btnGetAuthCode' and method 'onClick'");
        target.btnGetAuthCode = Utils.castView(view, R.id.btn_get_auth_code, "field 'btnGetAuthCode'", TextView.class);
        viewGetAuthCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_get_voice_code, "field 'btnGetVoiceCode' and method 'onClick'");
        target.btnGetVoiceCode = Utils.castView(view, R.id.btn_get_voice_code, "field 'btnGetVoiceCode'", TextView.class);
        viewGetVoiceCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.tvTitle = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        // The root view is bound only for clicks, so tapping outside the inputs reaches onClick,
        // which hides the keyboard.
        view = Utils.findRequiredView(source, R.id.root_view, "method 'onClick'");
        viewRoot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        RegisterForgotActivity target = this.target;
        // A second unbind fails here instead of dereferencing views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnAreaCode = null;
        target.btnProtocol = null;
        target.etPhone = null;
        target.etPassword = null;
        target.etRePassword = null;
        target.btnSubmit = null;
        target.etAuthCode = null;
        target.btnGetAuthCode = null;
        target.btnGetVoiceCode = null;
        target.layoutContent = null;
        target.titleBar = null;
        target.tvTitle = null;

        // Listeners are removed before the stored views are dropped, so later clicks cannot reach
        // the released activity.
        viewAreaCode.setOnClickListener(null);
        viewAreaCode = null;
        viewProtocol.setOnClickListener(null);
        viewProtocol = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
        viewGetAuthCode.setOnClickListener(null);
        viewGetAuthCode = null;
        viewGetVoiceCode.setOnClickListener(null);
        viewGetVoiceCode = null;
        viewRoot.setOnClickListener(null);
        viewRoot = null;

        // The parent's bindings are cleared last, after this class's own fields.
        super.unbind();
    }
}
