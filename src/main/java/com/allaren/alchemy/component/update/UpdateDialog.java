/*
 * A dialog presenting an update tip. In forced mode (the forced flag or a tip marked forbidden),
 * it shows only the forced button row and cannot be cancelled by back or an outside touch.
 * Otherwise it shows the default row, whose cancel button either closes the dialog or ignores this
 * version. onViewInflated fills the views from the tip. The update buttons open the tip's URL
 * externally and dismiss the dialog unless it is forced.
 */
package com.allaren.alchemy.component.update;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.VersionInfoBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.dialog.base.CenterDialog;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.widget.font.TextView;

public class UpdateDialog extends CenterDialog {

    @BindView(R.id.btn_confirm) TextView btnSure;

    @BindView(R.id.btn_cancel) TextView btnCancel;

    @BindView(R.id.btn_top_confirm) TextView btnTipSure;

    @BindView(R.id.tv_text) TextView tvText;

    @BindView(R.id.tv_title) TextView tvTitle;

    @BindView(R.id.layout_bottom_default) View layoutBottomDefault;

    @BindView(R.id.layout_bottom_force) View layoutBottomForce;

    private final boolean allowClose;

    private final VersionInfoBean.UpdateTip updateTip;

    private final boolean forced;

    public UpdateDialog(Context context, VersionInfoBean.UpdateTip updateTip, boolean allowClose,
                        boolean forced) {
        super(context);
        this.updateTip = updateTip;
        this.allowClose = allowClose;
        this.forced = forced;
    }

    /**
     * Combines the constructor flag with the tip and is re-evaluated on each call, so both click
     * handling and layout use the same rule.
     */
    private boolean isForced() {
        return forced || updateTip.isForbidden();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_update;
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);

        final boolean forced = isForced();

        layoutBottomDefault.setVisibility(forced ? View.GONE : View.VISIBLE);
        layoutBottomForce.setVisibility(forced ? View.VISIBLE : View.GONE);

        setCancelable(!forced);
        setCanceledOnTouchOutside(!forced);

        // The allowClose flag picks the label, and onClick uses the same flag to decide whether
        // cancelling records the version as ignored.
        btnCancel.setText(allowClose ? R.string.str_close : R.string.str_ignore);
        btnTipSure.setText(R.string.str_update_now);
        btnSure.setText(R.string.str_update_now);

        // For example, a tip version "2.1.0" is shown in the title as "v2.1.0".
        tvTitle.setText(String.format("最新版 v%s", updateTip.getVersion()));

        String info = updateTip.getUpdateInfo();
        if (!TextUtils.isEmpty(info)) {
            tvText.setText(info);
        } else {
            tvText.setText(R.string.str_update_default_tip);
        }
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm, R.id.btn_top_confirm}) void onClick(View v) {
        // A repeated click is dropped before any action runs.
        if (UiUtils.isRepeatClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_cancel:
                // In forced mode cancel does nothing, so the dialog cannot be left this way.
                if (!isForced()) {
                    if (!allowClose) {
                        // Records the version so later checks skip it unless they are forced,
                        // alwaysLoading is set, or the tip is forbidden.
                        UpdateChecker.getInstance().ignoreVersion(StringUtils.parseDigits(updateTip.getVersion()));
                    }
                    dismiss();
                }
                break;

            case R.id.btn_confirm:
            case R.id.btn_top_confirm:

                BaseActivity context = AndroidUtils.asBaseActivity(getContext());

                if (AndroidUtils.openUrlExternally(context, updateTip.getUrl())) {
                    context.overrideOpenTransition();

                    // A forced dialog stays open after the URL opens, so the user cannot return to
                    // the app past it.
                    if (!isForced()) {
                        dismiss();
                    }
                } else {
                    // The failure message depends on whether this was a closable or forced dialog,
                    // or an ignorable one.
                    if (allowClose || isForced()) {
                        ToastUtil.show("更新失败，请到官网下载最新版App！");
                    } else {
                        ToastUtil.show("无法打开系统浏览器");
                    }
                }
                break;
        }
    }
}
