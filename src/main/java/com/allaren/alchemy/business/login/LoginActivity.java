/*
 * Signs a user in with a phone number plus either a password (loginType 1) or an auth code or
 * voice code (loginType 0). Every button click enters onClick, which switches mode, requests codes
 * through sendCode, picks an area code from AreaCodeActivity, or calls login. Code countdowns live
 * in UserSession: SharedTicker calls onTick between onStart and onStop, and refreshCountdowns
 * copies the remaining seconds into two fields and redraws the buttons. A successful login either
 * opens RegisterInfoActivity or posts a LoginEvent, which this screen also listens for in order to
 * finish itself.
 */
package com.allaren.alchemy.business.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.SimpleBaseActivity;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.activityresult.ActivityResultHelper;
import com.allaren.alchemy.utils.imagecallback.SimpleTextWatcher;
import com.allaren.alchemy.utils.network.KeyboardHeightObserver;
import com.allaren.alchemy.utils.timer.SharedTicker;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

import java.util.Date;

public class LoginActivity extends SimpleBaseActivity implements SharedTicker.TickListener {

    @BindView(R.id.btn_area_code)
    TextView btnAreaCode;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_auth_code)
    EditText etAuthCode;
    @BindView(R.id.et_phone_layout)
    View etPhoneLayout;
    @BindView(R.id.et_password_layout)
    View etPasswordLayout;
    @BindView(R.id.et_auth_code_layout)
    View etAuthCodeLayout;
    @BindView(R.id.btn_login_type)
    TextView btnLoginType;
    @BindView(R.id.btn_forgot_password)
    TextView btnForgotPassword;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.btn_get_auth_code)
    TextView btnGetAuthCode;
    @BindView(R.id.btn_get_voice_code)
    TextView btnGetVoiceCode;
    @BindView(R.id.layout_content)
    View layoutContent;
    @BindView(R.id.title_bar)
    View titleBar;

    /**
     * 1 shows the password field and 0 the code field; onClick flips it, and login sends it to the
     * server with the matching credential.
     */
    private int loginType = 1;
    /**
     * Seconds left on the auth code cooldown, as last read from UserSession. It is -1 until the
     * first refreshCountdowns, so that read normally counts as a change and redraws the button.
     */
    private int authCodeCountdown = -1;
    /**
     * Same as authCodeCountdown, for the voice code.
     */
    private int voiceCodeCountdown = -1;

    /**
     * Sent with every request and chooses the phone length rules; replaced by the code picked in
     * AreaCodeActivity.
     */
    private String areaCode = "+86";

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (UiUtils.shouldPadStatusBar(this)) {
            StatusBarUtils.setStatusBarLightMode(this, true);
            StatusBarUtils.setTranslucent(this);
            StatusBarUtils.addStatusBarPadding(App.appContext, findViewCached(R.id.title_bar));
        }

        // Applies the starting password mode before the user can interact.
        updateLoginTypeViews();

        // bind keyboard event
        KeyboardUtils.bindImeAction(instance, etAuthCode, () -> login(null));
        KeyboardUtils.bindImeAction(instance, etPassword, () -> login(null));

        // create clear button
        UiUtils.addClearButton(etPhone);
        UiUtils.addClearButton(etAuthCode);
        UiUtils.addClearButton(etPassword);

        // draw focus boundary
        UiUtils.setFocusBackground(etPhone);
        UiUtils.setFocusBackground(etAuthCode);
        UiUtils.setFocusBackground(etPassword);

        // Re-evaluates the two code buttons on each phone edit, since they need a number of full
        // length.
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonsEnabled(s.length());

                super.onTextChanged(s, start, before, count);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        btnAreaCode.setText(areaCode);

        // Closes this screen when any login event reports success, including the one login posts
        // itself; the destroyed check skips events that arrive after teardown.
        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class).subscribe(event -> {
            if (isDestroyed() || !event.isLogin()) {
                return;
            }

            finish();
        }));

        KeyboardHeightObserver.observe(this, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int height) {
                // Slides the form up so its top meets the title bar's bottom, whatever the
                // keyboard height: with getTop 600 and a title bar bottom of 150, it moves by -450
                // pixels.
                layoutContent.animate().translationY(-layoutContent.getTop() + titleBar.getBottom());
            }

            @Override
            public void onKeyboardHidden() {
                layoutContent.animate().translationY(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden fields keep their space and the layout does not
     * jump when the mode flips.
     */
    private void updateLoginTypeViews() {
        if (loginType == 1) {
            btnGetAuthCode.setVisibility(View.INVISIBLE);
            btnGetVoiceCode.setVisibility(View.INVISIBLE);
            etAuthCodeLayout.setVisibility(View.INVISIBLE);

            btnForgotPassword.setVisibility(View.VISIBLE);
            etPasswordLayout.setVisibility(View.VISIBLE);

            btnLoginType.setText(R.string.str_login_for_auth_code);
        } else {
            btnGetAuthCode.setVisibility(View.VISIBLE);
            btnGetVoiceCode.setVisibility(View.VISIBLE);
            etAuthCodeLayout.setVisibility(View.VISIBLE);

            btnForgotPassword.setVisibility(View.INVISIBLE);
            etPasswordLayout.setVisibility(View.INVISIBLE);

            btnLoginType.setText(R.string.str_login_for_password);
        }
    }

    /**
     * Each button stays off while the number is too short or its own countdown runs. With area
     * code "+86" the minimum is 11: 10 digits disables both buttons, and 11 digits with both
     * countdowns at -1 enables both. Any other area code needs 6.
     */
    private void updateButtonsEnabled(int textLength) {
        int phoneCounts = "+86".equals(areaCode) ? 11 : 6;
        if (textLength < phoneCounts || authCodeCountdown > 0) {
            btnGetAuthCode.setEnabled(false);
        } else {
            btnGetAuthCode.setEnabled(true);
        }

        if (textLength < phoneCounts || voiceCodeCountdown > 0) {
            btnGetVoiceCode.setEnabled(false);
        } else {
            btnGetVoiceCode.setEnabled(true);
        }
    }

    /**
     * The view argument is not read; the IME actions pass null.
     */
    private void login(View view) {
        // The phone is checked with the rule for the current areaCode. The password
        // is checked only in mode 1 and the auth code only in mode 0.
        if (!(ValidationUtils.validatePhone(etPhone, areaCode) && (loginType == 0 || ValidationUtils.validatePassword(etPassword)) && (loginType != 0 || ValidationUtils.validateAuthCode(etAuthCode)))) {
            return;
        }

        // Mode 0 sends the auth code as the credential and mode 1 the password; the two overrides
        // below call LoadingSubscriber's own onNext first and fall back to its onApiError for
        // other errors.
        addSubscription(UserApi.login(areaCode, etPhone.getText().toString(), loginType, loginType == 0 ? etAuthCode.getText().toString() : etPassword.getText().toString()).subscribe(new LoadingSubscriber<UserResponse>(this, 250) {
            @Override
            public void onNext(UserResponse response) {
                super.onNext(response);

                // Account state 0 leads to RegisterInfoActivity with the returned user and token
                // and closes this screen; any other state goes back and broadcasts a successful
                // LoginEvent.
                if (response.getUser().getAccountState() == 0) {
                    RegisterInfoActivity.start(LoginActivity.this, response.getUser(), response.getToken());
                    LoginActivity.this.finishWithAnimation();
                } else {
                    LoginActivity.this.onBackPressed();

                    RxBus.getInstance().post(new LoginEvent(true));
                }
            }

            @Override
            protected boolean onApiError(int code, String msg) {
                // On error 3305 the entered area code and phone are passed to the register screen,
                // along with the auth code in mode 0 (empty in password mode), and this screen
                // closes. Returning true here bypasses super for that code only; other codes go to
                // super.onApiError.
                if (code == 3305) {
                    RegisterForgotActivity.startRegister(LoginActivity.this, areaCode, etPhone.getText().toString(), loginType == 0 ? etAuthCode.getText().toString() : "");
                    LoginActivity.this.finishWithAnimation();

                    ToastUtil.show("请先注册", 500L);
                    return true;
                }

                return super.onApiError(code, msg);
            }
        }));
    }

    private void sendCode(boolean isVoice) {
        // Ignores the tap while the chosen channel's countdown is running or the phone fails
        // validation. The other channel's countdown is not checked, so the auth code and the voice
        // code each have their own cooldown.
        if (isVoice && voiceCodeCountdown > 0 || !isVoice && authCodeCountdown > 0 || !ValidationUtils.validatePhone(etPhone, areaCode)) {
            return;
        }

        addSubscription(UserApi.sendAuthCode(areaCode, etPhone.getText().toString(), isVoice).subscribe(new LoadingSubscriber<Void>(this, 250) {
            @Override
            public void onNext(Void data) {
                super.onNext(data);

                if (isVoice) {
                    // Voice and SMS codes have separate countdowns. Both live in UserSession,
                    // and refreshCountdowns reads them back from there.
                    UserSession.startVoiceCodeCountdown();
                } else {
                    UserSession.startAuthCodeCountdown();
                }

                // Reads the new countdown back at once, so the button shows its seconds without
                // waiting for the next tick.
                LoginActivity.this.refreshCountdowns();
            }
        }));
    }

    /**
     * Reapplies the length limit for the new code. Switching to "+86" with 13 characters typed
     * keeps the first 11 and puts the cursor at 11; other codes allow up to 20.
     */
    private void onAreaCodeResult(Intent data) {
        areaCode = data.getStringExtra("code");
        btnAreaCode.setText(areaCode);

        if ("+86".equals(areaCode)) {
            etPhone.setMaxLength(11);

            if (etPhone.length() > 11) {
                etPhone.setText(etPhone.getText().subSequence(0, 11));
                etPhone.setSelection(11);
            }
        } else {
            etPhone.setMaxLength(20);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered only while the screen is started; onStop removes it again, so no ticks arrive
        // in the background.
        SharedTicker.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches up on the seconds that passed while the screen was stopped, since no ticks
        // arrived then.
        refreshCountdowns();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedTicker.getInstance().removeListener(this);
    }

    /**
     * Redraws a button only when its value differs from the stored one, so a tick that leaves both
     * counts unchanged touches no views.
     */
    private void refreshCountdowns() {
        if (isDestroyed()) {
            return;
        }

        int authCodeLeft = UserSession.getAuthCodeCountdownLeft();
        if (authCodeCountdown != authCodeLeft) {
            authCodeCountdown = authCodeLeft;

            updateAuthCodeButton();
        }

        int voiceCodeLeft = UserSession.getVoiceCodeCountdownLeft();
        if (voiceCodeCountdown != voiceCodeLeft) {
            voiceCodeCountdown = voiceCodeLeft;

            updateVoiceCodeButton();
        }
    }

    @Override
    public void onTick(long time, Date date) {
        // A tick after destruction unregisters this listener instead of touching released views.
        if (isDestroyed()) {
            SharedTicker.getInstance().removeListener(this);
            return;
        }

        refreshCountdowns();
    }

    private void updateAuthCodeButton() {
        // Zero or below means no cooldown. The enabled state here comes from the countdown alone;
        // the phone length rule is applied in updateButtonsEnabled.
        if (authCodeCountdown <= 0) {
            btnGetAuthCode.setEnabled(true);

            btnGetAuthCode.setText(R.string.str_get_auth_code);
        } else {
            btnGetAuthCode.setEnabled(false);

            btnGetAuthCode.setText(authCodeCountdown + "s");
        }
    }

    private void updateVoiceCodeButton() {
        String voiceCode = getString(R.string.str_get_voice_code);

        if (voiceCodeCountdown <= 0) {
            btnGetVoiceCode.setEnabled(true);

            btnGetVoiceCode.setText(voiceCode);
        } else {
            btnGetVoiceCode.setEnabled(false);

            // Appends the seconds in full-width brackets. The span runs from the end of the label
            // to the end of the string, so only the bracketed part takes font_black_light_middle:
            // with a 4-character label and 42 seconds, it covers indices 4 to 9.
            SpannableString spannableString = new SpannableString(voiceCode + "（" + voiceCodeCountdown + "s）");
            spannableString.setSpan(new TextAppearanceSpan(instance, R.style.font_black_light_middle), voiceCode.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnGetVoiceCode.setText(spannableString);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        animateDownOut();
    }

    // 监听器
    @OnClick({R.id.root_view, R.id.btn_area_code, R.id.btn_get_auth_code, R.id.btn_get_voice_code, R.id.btn_login_type, R.id.btn_forgot_password, R.id.btn_login, R.id.btn_register})
    @Override
    public void onClick(final View v) {
        // Drops repeated taps before anything else runs, on top of the binding's debouncing
        // listener.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        super.onClick(v);

        switch (v.getId()) {
            case R.id.root_view:
                KeyboardUtils.hideSoftInput(v);
                break;
            case R.id.btn_area_code:
                // AreaCodeActivity returns the chosen code under "code"; any other result code, or
                // missing data, keeps the current area code.
                new ActivityResultHelper(LoginActivity.this).startForResult(new Intent(instance, AreaCodeActivity.class), new ActivityResultHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            onAreaCodeResult(data);
                        }
                    }
                });
                // Pairs with the animateDownOut that AreaCodeActivity plays when it closes.
                animateDownIn();
                break;
            case R.id.btn_get_auth_code:
                sendCode(false);
                break;
            case R.id.btn_get_voice_code:
                sendCode(true);
                break;
            case R.id.btn_login_type:
                // A positive value becomes 0 and 0 becomes 1, so the mode flips between the two
                // values that updateLoginTypeViews knows.
                if (loginType > 0) {
                    loginType = 0;
                } else {
                    loginType = 1;
                }

                updateLoginTypeViews();
                break;
            case R.id.btn_forgot_password:
                // Carries the typed phone and auth code over to the next screen, then finishes
                // this one.
                RegisterForgotActivity.startForgot(LoginActivity.this, areaCode, etPhone.getText().toString(), etAuthCode.getText().toString());
                finishWithAnimation();
                break;
            case R.id.btn_login:
                login(v);
                break;
            case R.id.btn_register:
                RegisterForgotActivity.startRegister(LoginActivity.this, areaCode, etPhone.getText().toString(), etAuthCode.getText().toString());
                finishWithAnimation();
                break;
        }
    }
}
