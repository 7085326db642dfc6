/*
 * Shared base for the picture screens: it resolves the PictureConfig and the selected items before
 * the subclass runs, and routes camera requests through a runtime-permission check. The config
 * comes from the launching intent, then from saved state, then from defaults. It is written back
 * to saved state under the same key. Camera and storage access go through PictureBasePermissions,
 * which calls back into the annotated methods below.
 */
package com.allaren.alchemy.component.picture.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.component.picture.model.PictureConfig;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 图片基类
 */
@RuntimePermissions
public abstract class PictureBaseActivity extends AlchemyBaseActivity {
    protected PictureConfig config;
    protected List<PictureMedia> selectedMedias = new ArrayList<>();
    /**
     * Checkbox background resource; set only when the config shows selection numbers, and left at
     * 0 otherwise.
     */
    protected int checkBoxRes;

    @Override
    protected void finishDuplicates(Bundle savedInstanceState) {
        super.finishDuplicates(savedInstanceState);
        // The intent extra wins. Saved state is read only when the intent carries no config, and a
        // default config is built only when there is no saved state either.
        config = getIntent().getParcelableExtra("function_config");
        if (config == null) {
            if (savedInstanceState != null) {
                config = savedInstanceState.getParcelable("function_config");
            } else {
                config = new PictureConfig.Builder().build();
            }
        }
        // Subclasses read and change selectedMedias, which is taken from the config here.
        selectedMedias = config.getSelectedMedia();
        if (config.isShowIndex()) {
            checkBoxRes = R.drawable.checkbox_num_selector;
        }
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void showPermissionRationale(final PermissionRequest request) {
        UiUtils.showRationaleDialog(this, "需要相机和照片读取权限权限", request);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    public void onCameraClick() {
        // Goes through the permission helper instead of calling startCamera directly, so
        // startCamera runs only once all three permissions are held.
        PictureBasePermissions.requestPermissions(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void startCamera() {

    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void onCameraPermissionDenied() {
        ToastUtil.show("需要相机和图片读取才能拍照！", 500);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void showPermissionNeverAskAgain() {
        ToastUtil.show("需要相机和图片读取权限才能拍照！", 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result, so a grant runs startCamera and a refusal ends in the denied or
        // never-ask-again message.
        PictureBasePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra, so finishDuplicates can read the config back from
        // here when the intent lacks it.
        outState.putParcelable("function_config", config);
    }

}
