/*
 * Checks for login and registration input plus login and network state. Each validate method and
 * checkNetwork shows a ToastUtil message and returns false at the first rule that fails, or true
 * when all pass, so callers only test the result. requireLogin shows no toast and instead opens
 * LoginActivity when UserSession reports no login.
 */
package com.allaren.alchemy.utils;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.EditText;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.login.LoginActivity;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.ui.BaseActivity;

public class ValidationUtils
{
	/**
	 * Uses the top BaseActivity to launch the login screen; with no such activity it still returns
	 * false when logged out but opens nothing.
	 */
	public static boolean checkLoggedIn()
	{
		BaseActivity activity = ActivityStackManager.getInstance().getTopBaseActivity();

		return requireLogin(activity);
	}

	/**
	 * The untrimmed length must be at least 4; there is no upper bound and no digit check.
	 */
	public static boolean validateAuthCode(EditText view)
	{
		String input = view.getText().toString();
		if (TextUtils.isEmpty(input))
		{
			ToastUtil.show(R.string.toast_login_verify_empty);
			return false;
		}

		if (input.length() < 4)
		{
			ToastUtil.show(R.string.toast_auth_code_invalid);
			return false;
		}

		return true;
	}

	public static boolean validateNotEmpty(EditText editText, @StringRes int toastResId)
	{
		// The text is trimmed, so input of only spaces counts as empty.
		String text = editText.getText().toString().trim();
		if (TextUtils.isEmpty(text))
		{
			ToastUtil.show(toastResId);
			return false;
		}
		return true;
	}

	public static boolean validateRepassword(EditText passwordView, EditText repasswordView)
	{
		// The first password is checked first, so a short password shows the password toast even
		// when the two fields differ.
		if (!validatePassword(passwordView))
		{
			return false;
		}

		String repassword = repasswordView.getText().toString();
		if (TextUtils.isEmpty(repassword))
		{
			ToastUtil.show(R.string.toast_repassword_invalid);
			return false;
		}
		// Empty and mismatching repeats share one toast; the comparison is exact and untrimmed.
		if (!passwordView.getText().toString().equals(repassword))
		{
			ToastUtil.show(R.string.toast_repassword_invalid);
			return false;
		}

		return true;
	}

	public static boolean validatePhone(EditText phoneView, String countryCode)
	{
		String phone = phoneView.getText().toString();
		if (TextUtils.isEmpty(phone))
		{
			ToastUtil.show(R.string.toast_phone_empty);
			return false;
		}
		// Only the exact code "+86" selects the domestic rule; any other code, including null,
		// uses the six-to-twelve-digit rule.
		if (!StringUtils.isValidPhone(phone, "+86".equals(countryCode)))
		{
			ToastUtil.show(R.string.toast_phone_invalid);
			return false;
		}
		return true;
	}

	public static boolean requireLogin(BaseActivity activity)
	{
		if (!UserSession.isLoggedIn())
		{
			if (activity != null)
			{
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				// Called after startActivity so the transition applies to the login screen's
				// opening.
				activity.overrideOpenTransition();
			}
			return false;
		}
		return true;
	}

	public static boolean checkNetwork()
	{
		if (!NetworkMonitor.getInstance().isAvailable())
		{
			ToastUtil.show(R.string.toast_network_fail);
			return false;
		}
		return true;
	}

	public static boolean validatePassword(EditText passwordView)
	{
		String password = passwordView.getText().toString();
		if (TextUtils.isEmpty(password))
		{
			ToastUtil.show(R.string.toast_password_invalid);
			return false;
		}
		// Empty and shorter-than-six passwords share one toast, so the user sees the same message
		// for both.
		if (password.length() < 6)
		{
			ToastUtil.show(R.string.toast_password_invalid);
			return false;
		}
		return true;
	}
}
