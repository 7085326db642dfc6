/*
 * A singleton that asks the server for the latest version and shows an UpdateDialog on the
 * currently started activity when that version is newer than the installed one. checkUpdate
 * cancels any request still running, may show the caller's loading indicator, and routes the
 * response through handleResponse. removeSubscriber hides the loading and clears the stored
 * subscription. Versions declined via ignoreVersion are remembered in preferences and skipped
 * unless the check is forced, the tip is forbidden, or alwaysLoading is set. dialogShowing keeps a
 * second dialog from opening while one is up.
 */
package com.allaren.alchemy.component.update;

import android.app.Activity;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.VersionInfoBean;
import com.allaren.alchemy.model.response.CheckUpdateResponse;
import com.allaren.alchemy.network.UserApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.PreferenceUtils;

import rx.Subscription;
import rx.Subscriber;

public class UpdateChecker {

    private static UpdateChecker instance;

    private boolean alwaysLoading;

    /**
     * Reset to false by the dialog's dismiss and cancel listeners.
     */
    private boolean dialogShowing;

    private Subscription subscription;

    public static UpdateChecker getInstance() {
        if (null == instance) {
            synchronized (UpdateChecker.class) {
                if (null == instance) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    private void showUpdateDialog(VersionInfoBean.UpdateTip updateTip, boolean allowClose, boolean forced) {
        if (dialogShowing || updateTip == null) {
            return;
        }

        Activity activity = ActivityStackManager.getInstance().getStartedActivity();
        // With no started activity nothing is shown and the flag stays false, so a later check can
        // still show the dialog.
        if (activity == null) {
            return;
        }

        UpdateDialog dialog = new UpdateDialog(activity, updateTip, allowClose, forced);

        dialog.setOnDismissListener(dismissedDialog -> dialogShowing = false);

        dialog.setOnCancelListener(cancelledDialog -> dialogShowing = false);

        dialog.show();
        dialogShowing = true;
    }

    public UpdateChecker setAlwaysLoading(boolean alwaysLoading) {
        this.alwaysLoading = alwaysLoading;
        return this;
    }

    public void ignoreVersion(int version) {
        // The key is built per version code; for example, version 120 stores "ignore-version-120"
        // under "UpdateConfig".
        PreferenceUtils.putBoolean("UpdateConfig", "ignore-version-" + version, true);
    }

    public void checkUpdate(BaseActivity activity, boolean force) {
        if (activity == null) {
            return;
        }
        // Cancelling the earlier request means only the newest response can open a dialog.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        if (force || alwaysLoading) {
            activity.showLoading();
        }

        subscription = UserApi.checkUpdate().subscribe(new ErrorHandlingSubscriber(activity, force || alwaysLoading) {
            public void handleResponse(CheckUpdateResponse response) {
                super.onNext(response);

                VersionInfoBean info = response.getVersionInfo();
                if (info == null) {
                    return;
                }

                VersionInfoBean.UpdateTip updateTip = info.getTips();
                if (updateTip == null) {
                    return;
                }

                int versionCode = AndroidUtils.getAppVersion(App.appContext);
                int updateVersionCode = StringUtils.parseDigits(updateTip.getVersion());

                // For example, with 100 installed and an ignored 120 offered, the dialog opens
                // only if forced, forbidden or alwaysLoading.
                if (updateVersionCode > versionCode
                        && (!isVersionIgnored(updateVersionCode) || updateTip.isForbidden() || alwaysLoading || force)) {
                    // force is passed as the dialog's allowClose and alwaysLoading as its forced
                    // flag.
                    showUpdateDialog(updateTip, force, alwaysLoading);
                } else if (force && updateVersionCode <= versionCode) {
                    ToastUtil.show(R.string.toast_version_update_no_new);
                }
            }

            @Override
            protected void removeSubscriber(Subscriber subscriber) {
                super.removeSubscriber(subscriber);

                activity.hideLoading();
                subscription = null;
            }

            @Override
            public void onNext(Object o) {
                // Every item is cast to CheckUpdateResponse and handled there.
                handleResponse((CheckUpdateResponse) o);
            }
        });
    }

    public boolean isAlwaysLoading() {
        return alwaysLoading;
    }

    public boolean isVersionIgnored(int updateVersionCode) {
        return PreferenceUtils.getBoolean("UpdateConfig", "ignore-version-" + updateVersionCode, false);
    }
}
