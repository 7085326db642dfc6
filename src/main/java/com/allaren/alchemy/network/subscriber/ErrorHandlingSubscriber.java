/*
 * Rx subscriber that turns request failures into user feedback and ends the subscription on either
 * terminal event. On error, an ApiException is first offered to the onApiError hook. Unless the
 * hook claims it, handleSpecialError deals with logout and update cases, and only if that returns
 * false and showError is set does showErrorToast pick a message from connectivity, status code or
 * exception type. Both onCompleted and onError unsubscribe and then call removeSubscriber, the
 * counterpart of onSubscribed, which runs from onStart.
 */
package com.allaren.alchemy.network.subscriber;

import android.content.Context;
import android.text.TextUtils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.business.main.SplashActivity;
import com.allaren.alchemy.component.update.UpdateChecker;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.exception.ApiException;
import com.allaren.alchemy.network.exception.ParseException;
import com.allaren.alchemy.network.exception.UnauthorizedException;
import com.allaren.alchemy.utils.RateLimiter;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.NetworkUtils;
import com.allaren.base.ui.BaseActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Subscriber;

public class ErrorHandlingSubscriber<T> extends LoggingSubscriber<T> {

    private Context context;

    /**
     * False unless set: the one-argument constructor leaves generic toasts off, but
     * handleSpecialError still runs.
     */
    private boolean showError;

    public ErrorHandlingSubscriber(Context context) {
        this.context = context;
    }

    public ErrorHandlingSubscriber(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    private void logout(int resId) {
        UserSession.logout();
    }

    private void showToast(String msg, int delay) {
        ToastUtil.show(msg, delay);
    }

    protected void showMessage(String msg) {
        // Every message in this class goes through here, so a subclass can override it to redirect
        // them all.
        showToast(msg, 100);
    }

    /**
     * Hook for subclasses, called from onStart with this subscriber, the counterpart of
     * removeSubscriber after a terminal event.
     */
    protected void onSubscribed(Subscriber subscriber) {
    }

    protected void removeSubscriber(Subscriber subscriber) {
    }

    /**
     * Subclass hook; returning true marks the API error as handled and skips the special-case and
     * toast handling.
     */
    protected boolean onApiError(int code, String msg) {
        return false;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        unsubscribe();
        removeSubscriber(this);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Stays true for non-API errors, so they always reach the special-case handling.
        boolean handle = true;
        if (e instanceof ApiException) {
            handle = !onApiError(((ApiException)e).getCode(), e.getMessage());
        }
        // handleSpecialError runs only for errors the hook did not claim, and the toast only when
        // it returns false; for example, code 1100 logs out and shows no toast.
        if (handle && !handleSpecialError(e) && showError) {
            showErrorToast(e);
        }
        unsubscribe();
        removeSubscriber(this);
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
    }

    @Override
    public void onStart() {
        super.onStart();
        onSubscribed(this);
    }

    private boolean handleSpecialError(Throwable ex) {
        if (ex instanceof ApiException) {
            int code = ((ApiException)ex).getCode();
            // Code 1100 ends the session. Any other code of 1000 or more shows its own message if
            // that is non-empty. With an empty message it falls through to showErrorToast, which
            // shows nothing for such codes except 1500.
            if (code == 1100) {
                logout(R.string.toast_not_login);
                return true;
            } else if (code >= 1000) {
                String msg = ex.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    showMessage(msg);
                    return true;
                }
            }
        } else if (ex instanceof ParseException) {
            logout(R.string.toast_not_login);
            return true;
        } else if (ex instanceof UnauthorizedException) {
            // Set before the splash check, so it applies even when the splash screen is on top.
            UpdateChecker.getInstance().setAlwaysLoading(true);
            BaseActivity activity = ActivityStackManager.getInstance().getTopBaseActivity();
            if (activity instanceof SplashActivity) {
                return true;
            }
            // Update checks are limited through RateLimiter under the key checkUpdate with a
            // window of 10000; either way the error counts as handled.
            if (RateLimiter.tryAcquire("checkUpdate", 10000L, true)) {
                UpdateChecker.getInstance().checkUpdate(activity, false);
            }
            return true;
        }
        return false;
    }

    private void showErrorToast(Throwable ex) {
        ex.printStackTrace();
        // Connectivity is checked first, so without a network every error shows the no-network
        // message whatever its type.
        if (!NetworkUtils.isConnected(context)) {
            showMessage("当前无网络连接，请先设置网络!");
        } else if (ex instanceof ApiException) {
            int code = ((ApiException)ex).getCode();
            // 404, 500 to 599 and 1500 get fixed texts; codes below 1000 use the exception message
            // or a generic retry text; other codes of 1000 or more, such as 1200, show nothing
            // here.
            if (code == 404) {
                showMessage("无法请求到目标地址(404)");
            } else if ((code >= 500 && code < 600) || code == 1500) {
                showMessage("服务器错误");
            } else if (code < 1000) {
                if (TextUtils.isEmpty(ex.getMessage())) {
                    showMessage("网络不稳定，稍后重试");
                } else {
                    showMessage(ex.getMessage());
                }
            }
        } else if (ex instanceof org.apache.http.conn.ConnectTimeoutException || ex instanceof SocketTimeoutException) {
            showMessage("请求超时");
        } else if (ex instanceof UnknownHostException) {
            showMessage("无法请求到服务器");
        } else if (ex instanceof IOException) {
            showMessage("请求服务器出错");
        } else {
            showMessage("网络不稳定，稍后重试");
        }
    }
}
