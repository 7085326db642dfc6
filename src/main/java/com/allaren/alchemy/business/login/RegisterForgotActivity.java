/*
 * Drives one screen for both phone-number registration and password reset, with the mode picked by
 * an integer extra read before the base class creates the screen. The phone field's length and the
 * shared countdown state in UserSession decide whether the text-code and voice-code buttons are
 * enabled. A SharedTicker listener, registered only between onStart and onStop, re-reads that
 * countdown state once per tick. Submitting validates phone, code and both passwords in order,
 * then either registers the account and hands the user and token to RegisterInfoActivity, or
 * changes the password and goes back.
 */
package com.allaren.alchemy.business.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.SimpleBaseActivity;
import com.allaren.alchemy.business.common.WebActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.subscriber.LoadingSubscriber;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.utils.activityresult.ActivityResultHelper;
import com.allaren.alchemy.utils.imagecallback.SimpleTextWatcher;
import com.allaren.alchemy.utils.network.KeyboardHeightObserver;
import com.allaren.alchemy.utils.timer.SharedTicker;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

import java.util.Date;

public class RegisterForgotActivity extends SimpleBaseActivity implements SharedTicker.TickListener {

    private static final int REQUEST_CODE_REGISTER = 10001;
    /**
     * Derived from the register code so the two launches stay distinct: 10001 - 1 gives 10000.
     */
    private static final int REQUEST_CODE_FORGOT = REQUEST_CODE_REGISTER - 1;

    /**
     * 0 selects registration and 1 selects password reset; any other value takes the reset path,
     * because initData and attemptSubmit only test for 0.
     */
    private int mode = 0;

    private String areaCode;

    @BindView(R.id.btn_area_code)
    TextView btnAreaCode;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_auth_code)
    EditText etAuthCode;
    @BindView(R.id.btn_get_auth_code)
    TextView btnGetAuthCode;
    @BindView(R.id.btn_get_voice_code)
    TextView btnGetVoiceCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_repassword)
    EditText etRePassword;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.btn_protocol)
    TextView btnProtocol;
    @BindView(R.id.layout_content)
    View layoutContent;
    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.tv_title)
    View tvTitle;

    /**
     * Registration entry point; each null extra is handled by the readers: shouldCreate falls back
     * to "+86" for the area code, and the fields are filled with whatever the extras hold.
     */
    public static void startRegister(@NonNull BaseActivity activity, @Nullable String areaCode, @Nullable String phone, @Nullable String authCode) {
        Intent intent = new Intent(activity, RegisterForgotActivity.class);
        intent.putExtra("android.intent.extra.AreaCode", areaCode);
        intent.putExtra("android.intent.extra.AuthCode", authCode);
        intent.putExtra("android.intent.extra.Phone", phone);
        intent.putExtra("android.intent.extra.Type", 0);
        activity.startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    public static void startForgot(@NonNull BaseActivity activity, @Nullable String areaCode, @Nullable String phone, @Nullable String authCode) {
        Intent intent = new Intent(activity, RegisterForgotActivity.class);
        intent.putExtra("android.intent.extra.AreaCode", areaCode);
        intent.putExtra("android.intent.extra.AuthCode", authCode);
        intent.putExtra("android.intent.extra.Phone", phone);
        intent.putExtra("android.intent.extra.Type", 1);
        activity.startActivityForResult(intent, REQUEST_CODE_FORGOT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    /**
     * Runs before the base class's own creation check, so mode and areaCode are set from the
     * launching intent before any view code reads them.
     */
    @Override
    protected boolean shouldCreate() {
        // Passing the current field as the default keeps mode at 0 (registration) when the extra
        // is absent.
        mode = getIntent().getIntExtra("android.intent.extra.Type", mode);

        areaCode = getIntent().getStringExtra("android.intent.extra.AreaCode");
        if (areaCode == null) {
            areaCode = "+86";
        }

        return super.shouldCreate();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The title bar gets status-bar padding only on devices where UiUtils asks for it, so the
        // keyboard animation below measures against whichever height that leaves.
        if (UiUtils.shouldPadStatusBar(this)) {
            StatusBarUtils.setTranslucentStatus(this, true);
            StatusBarUtils.setStatusBarLightMode(this);
            StatusBarUtils.addStatusBarPadding(App.appContext, findViewCached(R.id.title_bar));
        }

        if (UiUtils.hasNotch(this)) {
            findViewCached(R.id.tv_title).setVisibility(View.INVISIBLE);
        }

        // Pressing the keyboard action key on either field submits with a null view; attemptSubmit
        // never reads that argument.
        KeyboardUtils.bindImeAction(instance, etAuthCode, () -> attemptSubmit(null));
        KeyboardUtils.bindImeAction(instance, etPassword, () -> attemptSubmit(null));

        UiUtils.addClearButton(etPhone);
        UiUtils.addClearButton(etAuthCode);
        UiUtils.addClearButton(etPassword);
        UiUtils.addClearButton(etRePassword);

        UiUtils.setFocusBackground(etPhone);
        UiUtils.setFocusBackground(etAuthCode);
        UiUtils.setFocusBackground(etPassword);
        UiUtils.setFocusBackground(etRePassword);

        btnProtocol.setText(UiUtils.underlineText(getString(R.string.str_register_protocol), "用户协议"));

        // Every edit re-checks the phone length against the area code's threshold, so the code
        // buttons turn on and off as the user types.
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGetCodeButtons(s.length());

                super.onTextChanged(s, start, before, count);
            }
        });

        KeyboardHeightObserver.observe(this, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int height) {
                // The height argument is ignored: the content moves up until its top meets the
                // title bar's bottom, whatever the keyboard's size.
                layoutContent.animate().translationY(-layoutContent.getTop() + titleBar.getBottom());

                // The title is moved so its left edge is centred in the title bar and its top sits
                // at the bar's vertical middle, then shrunk to 80%; with left 32, bar width 1080
                // and title width 200, translationX is -32 + (1080 - 200) / 2 = 408.
                tvTitle.animate()
                        .translationY(-tvTitle.getTop() + titleBar.getBottom() - titleBar.getHeight() / 2)
                        .translationX(-tvTitle.getLeft() + (titleBar.getWidth() - tvTitle.getWidth()) / 2)
                        .scaleX(0.8f)
                        .scaleY(0.8f);
            }

            @Override
            public void onKeyboardHidden() {
                // Translation and scale go back to their resting values, undoing both animations
                // above.
                layoutContent.animate().translationY(0);

                tvTitle.animate()
                        .translationY(0)
                        .translationX(0)
                        .scaleX(1f)
                        .scaleY(1f);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        btnAreaCode.setText(areaCode);

        String authCode = getIntent().getStringExtra("android.intent.extra.AuthCode");
        etAuthCode.setText(authCode);

        String phone = getIntent().getStringExtra("android.intent.extra.Phone");
        etPhone.setText(phone);

        // Mode 0 titles the screen as registration with a "next" button; any other mode gets the
        // reset title and a "complete" button.
        if (mode == 0) {
            setTitle(R.string.title_register);
            btnSubmit.setText(R.string.str_next);
        } else {
            setTitle(R.string.title_forgot_password);
            btnSubmit.setText(R.string.str_complete);
        }
    }

    @Override
    @OnClick({R.id.root_view,
            R.id.btn_area_code,
            R.id.btn_protocol,
            R.id.btn_submit,
            R.id.btn_get_auth_code,
            R.id.btn_get_voice_code
    })
    public void onClick(View v) {
        // Rapid repeated taps are dropped here, before the base class or any branch below runs.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        super.onClick(v);

        switch (v.getId()) {
            case R.id.root_view: {
                KeyboardUtils.hideSoftInput(v);
                break;
            }
            case R.id.btn_area_code: {
                // The picker's result is applied only on RESULT_OK with non-null data, so backing
                // out of the picker keeps the current area code.
                new ActivityResultHelper(this).startForResult(new Intent(instance, AreaCodeActivity.class), (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        applyAreaCode(data);
                    }
                });
                animateDownIn();
                break;
            }
            case R.id.btn_get_auth_code: {
                requestVerifyCode(false);
                break;
            }
            case R.id.btn_get_voice_code: {
                requestVerifyCode(true);
                break;
            }
            case R.id.btn_submit: {
                attemptSubmit(v);
                break;
            }
            case R.id.btn_protocol: {
                WebActivity.open(this, "http://m.service.example/userProtocol", "用户协议");
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration is paired with removal in onStop, so the ticker only drives this screen
        // while it is visible.
        SharedTicker.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedTicker.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Countdowns are held in UserSession and keep running while the screen is stopped, so
        // buttons are resynced on return instead of waiting for the next tick.
        refreshCountdowns();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        animateLeftIn();
    }

    /**
     * For +86 the phone field is capped at 11 characters, and longer existing text is cut to its
     * first 11 with the cursor moved to the end; any other code, including a null extra, allows
     * 20.
     */
    private void applyAreaCode(Intent data) {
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

    private void requestVerifyCode(boolean isVoice) {
        // A channel still counting down is not re-sent; the other channel can still be requested.
        if (isVoice && voiceCodeCountdown > 0 || !isVoice && authCodeCountdown > 0) {
            return;
        }

        if (!ValidationUtils.validatePhone(etPhone, areaCode)) {
            return;
        }

        // The countdown starts only after the server accepts the request, so a failed send leaves
        // the button available for a retry.
        addSubscription(UserApi.sendAuthCode(areaCode, etPhone.getText().toString(), isVoice).subscribe(new LoadingSubscriber<Void>(this) {
            @Override
            public void onNext(Void data) {
                super.onNext(data);

                if (isVoice) {
                    UserSession.startVoiceCodeCountdown();
                } else {
                    UserSession.startAuthCodeCountdown();
                }

                // Called right away so the button shows its countdown at once instead of on the
                // next tick.
                refreshCountdowns();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    /**
     * Last countdown values shown on the buttons; -1 makes the first refresh redraw each button
     * unless UserSession also reports -1, and any value of 0 or less means the button is idle.
     */
    private int authCodeCountdown = -1;
    private int voiceCodeCountdown = -1;

    /**
     * Buttons are redrawn only when a value changes, so ticks with no change leave their text and
     * enabled state alone.
     */
    private void refreshCountdowns() {
        if (isDestroyed()) {
            return;
        }

        int tempAuthCountdown = UserSession.getAuthCodeCountdownLeft();
        if (authCodeCountdown != tempAuthCountdown) {
            authCodeCountdown = tempAuthCountdown;
            updateAuthCodeButton();
        }

        int tempVoiceCountdown = UserSession.getVoiceCodeCountdownLeft();
        if (voiceCodeCountdown != tempVoiceCountdown) {
            voiceCodeCountdown = tempVoiceCountdown;
            updateVoiceCodeButton();
        }
    }

    @Override
    public void onTick(long second, Date date) {
        if (isDestroyed()) {
            SharedTicker.getInstance().removeListener(this);
        } else {
            refreshCountdowns();
        }
    }

    /**
     * While counting, the button is disabled and shows the seconds left, such as "42s"; at 0 or
     * below it goes back to its label and is enabled.
     */
    private void updateAuthCodeButton() {
        if (authCodeCountdown <= 0) {
            btnGetAuthCode.setEnabled(true);
            btnGetAuthCode.setText(R.string.str_get_auth_code);
        } else {
            btnGetAuthCode.setEnabled(false);
            btnGetAuthCode.setText(authCodeCountdown + "s");
        }
    }

    private void updateVoiceCodeButton() {
        String text = getString(R.string.str_get_voice_code);
        if (voiceCodeCountdown <= 0) {
            btnGetVoiceCode.setEnabled(true);
            btnGetVoiceCode.setText(text);
        } else {
            btnGetVoiceCode.setEnabled(false);
            // Only the bracketed countdown suffix is restyled: with a 4-character label and 30
            // seconds left, the text has 4 + 5 = 9 characters and the span covers 4 to 9.
            SpannableString span = new SpannableString(text + "（" + voiceCodeCountdown + "s）");
            span.setSpan(new TextAppearanceSpan(instance, R.style.font_black_light_middle), text.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnGetVoiceCode.setText(span);
        }
    }

    private void updateGetCodeButtons(int textLength) {
        // A +86 number must reach 11 digits before codes can be requested; other area codes need
        // at least 6. With +86 and 10 digits typed, both buttons stay disabled.
        int limitLength = "+86".equals(areaCode)
                ? 11
                : 6; // 非中国号码长度

        // A running countdown keeps a button disabled however long the number is.
        if (textLength >= limitLength && authCodeCountdown <= 0) {
            btnGetAuthCode.setEnabled(true);
        } else {
            btnGetAuthCode.setEnabled(false);
        }

        if (textLength >= limitLength && voiceCodeCountdown <= 0) {
            btnGetVoiceCode.setEnabled(true);
        } else {
            btnGetVoiceCode.setEnabled(false);
        }
    }

    private void attemptSubmit(View v) {
        // Checks run in order and stop at the first failure, so the phone is validated before the
        // code and the passwords.
        if (ValidationUtils.validatePhone(etPhone, areaCode)
                && ValidationUtils.validateAuthCode(etAuthCode)
                && ValidationUtils.validateRepassword(etPassword, etRePassword)) {
            if (mode == 0) {
                registerAccount(areaCode, etPhone.getText().toString(), etAuthCode.getText().toString(), etPassword.getText().toString());
            } else {
                resetPassword(areaCode, etPhone.getText().toString(), etAuthCode.getText().toString(), etPassword.getText().toString(), etRePassword.getText().toString());
            }
        }
    }

    /**
     * On success the user and token from the response go to RegisterInfoActivity, and this screen
     * closes with its open transition.
     */
    private void registerAccount(String areaCode, String phone, String verifyCode, String password) {
        addSubscription(UserApi.registerUser(areaCode, phone, verifyCode, password).subscribe(new LoadingSubscriber<UserResponse>(this) {

            @Override
            public void onNext(UserResponse data) {
                super.onNext(data);

                RegisterInfoActivity.start(RegisterForgotActivity.this, data.getUser(), data.getToken());

                RegisterForgotActivity.this.overrideOpenTransition();
                RegisterForgotActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    /**
     * On success the back path runs first, closing the screen with its left-in animation, and then
     * the toast is shown.
     */
    private void resetPassword(String areaCode, String phone, String authCode, String password, String rePassword) {
        addSubscription(UserApi.changePassword(areaCode, phone, authCode, password, rePassword).subscribe(new LoadingSubscriber<Void>(this) {
            @Override
            public void onNext(Void data) {
                super.onNext(data);

                RegisterForgotActivity.this.onBackPressed();

                ToastUtil.show("设置成功", 150L);
            }
        }));
    }
}
