/*
 * Connects LoginActivity to its layout. The constructor looks up fourteen views into the
 * activity's fields and gives eight views a debouncing click listener, each forwarding to
 * LoginActivity.onClick, which tells them apart by id. Every view with a listener is also kept
 * here so that unbind can detach it. unbind clears the activity's fields, removes all eight
 * listeners and then defers to the base binding; it may run only once.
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

public class LoginActivity_ViewBinding extends AlchemyBaseActivity_ViewBinding
{
    /**
     * Cleared first in unbind; a null value marks the bindings as released.
     */
    private LoginActivity target;
    /**
     * These eight views are held only so that unbind can remove their click listeners.
     * btn_register and root_view have no activity field, so their views are referenced only here.
     */
    private View areaCodeView;
    private View loginTypeView;
    private View forgotPasswordView;
    private View loginView;
    private View getAuthCodeView;
    private View getVoiceCodeView;
    private View registerView;
    private View rootView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source)
    {
        // The base binding runs first and handles the views it declares itself.
        super(target, source);
        this.target = target;

        View view;
        // region btnAreaCode

        view = Utils.findRequiredView(source, R.id.btn_area_code, "field 'btnAreaCode' and method 'onClick'");
        // The quoted text names the field in the error raised when the view has the wrong type; a
        // missing id fails at the lookup before it.
        target.btnAreaCode = Utils.castView(view, R.id.btn_area_code, "field 'btnAreaCode'", TextView.class);
        areaCodeView = view;

        // Every listener in this constructor passes the clicked view itself, so onClick can switch
        // on its id; the later regions repeat this field, kept view and listener pattern.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion btnAreaCode

        // region etPhone
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        // endregion etPhone

        // region etPassword
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        // endregion etPassword

        // region etAuthCode
        target.etAuthCode = Utils.findRequiredViewAsType(source, R.id.et_auth_code, "field 'etAuthCode'", EditText.class);
        // endregion etAuthCode

        // region etPhoneLayout
        target.etPhoneLayout = Utils.findRequiredView(source, R.id.et_phone_layout, "field 'etPhoneLayout'");
        // endregion etPhoneLayout

        // region etPasswordLayout
        target.etPasswordLayout = Utils.findRequiredView(source, R.id.et_password_layout, "field 'etPasswordLayout'");
        // endregion etPasswordLayout

        // region etAuthCodeLayout
        target.etAuthCodeLayout = Utils.findRequiredView(source, R.id.et_auth_code_layout, "field 'etAuthCodeLayout'");
        // endregion etAuthCodeLayout

        // region btnLoginType

        view = Utils.findRequiredView(source, R.id.btn_login_type, "field 'btnLoginType' and method 'onClick'");
        target.btnLoginType = Utils.castView(view, R.id.btn_login_type, "field 'btnLoginType'", TextView.class);
        loginTypeView = view;

        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion btnLoginType

        // region btnForgotPassword

        view = Utils.findRequiredView(source, R.id.btn_forgot_password, "field 'btnForgotPassword' and method 'onClick'");
        // Its holder is forgotPasswordView.
        target.btnForgotPassword = Utils.castView(view, R.id.btn_forgot_password, "field 'btnForgotPassword'", TextView.class);
        forgotPasswordView = view;

        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion btnForgotPassword

        // region btnLogin

        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
        loginView = view;

        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion btnLogin

        // region btnGetAuthCode

        view = Utils.findRequiredView(source, R.id.btn_get_auth_code, "field 'btnGetAuthCode' and method 'onClick'");
        // Only the click is wired here; LoginActivity sets the enabled state and the countdown
        // label of this button and the voice code button.
        target.btnGetAuthCode = Utils.castView(view, R.id.btn_get_auth_code, "field 'btnGetAuthCode'", TextView.class);
        getAuthCodeView = view;

        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion btnGetAuthCode

        // region btnGetVoiceCode

        view = Utils.findRequiredView(source, R.id.btn_get_voice_code, "field 'btnGetVoiceCode' and method 'onClick'");
        target.btnGetVoiceCode = Utils.castView(view, R.id.btn_get_voice_code, "field 'btnGetVoiceCode'", TextView.class);
        getVoiceCodeView = view;

        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion btnGetVoiceCode

        // region layoutContent
        target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
        // endregion layoutContent

        // region titleBar
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        // endregion titleBar

        // region registerView

        registerView = Utils.findRequiredView(source, R.id.btn_register, "method 'onClick'");

        // btn_register is bound for clicks only; LoginActivity keeps no field for it.
        registerView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion registerView

        // region rootView

        rootView = Utils.findRequiredView(source, R.id.root_view, "method 'onClick'");

        // Taps on the root view also reach onClick, which hides the soft keyboard for them.
        rootView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p)
            {
                target.onClick(p);
            }
        });

        // endregion rootView
    }

    @Override
    public void unbind()
    {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields, so a second call fails at the check above instead of clearing
        // twice.
        this.target = null;
        target.btnAreaCode = null;
        target.etPhone = null;
        target.etPassword = null;
        target.etAuthCode = null;
        target.etPhoneLayout = null;
        target.etPasswordLayout = null;
        target.etAuthCodeLayout = null;
        target.btnLoginType = null;
        target.btnForgotPassword = null;
        target.btnLogin = null;
        target.btnGetAuthCode = null;
        target.btnGetVoiceCode = null;
        target.layoutContent = null;
        target.titleBar = null;
        // Removing each listener keeps later clicks from calling into the activity after unbind.
        areaCodeView.setOnClickListener(null);
        areaCodeView = null;
        loginTypeView.setOnClickListener(null);
        loginTypeView = null;
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        getAuthCodeView.setOnClickListener(null);
        getAuthCodeView = null;
        getVoiceCodeView.setOnClickListener(null);
        getVoiceCodeView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        rootView.setOnClickListener(null);
        rootView = null;
        // The base binding releases its own views last.
        super.unbind();
    }
}
