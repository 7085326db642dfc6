/*
 * Runs the runtime-permission flow for reading stored pictures on a PictureImageGridActivity,
 * which needs both storage permissions. If they are held, the folders load at once. Otherwise a
 * rationale is shown when the system asks for one, or the system is asked directly under request
 * code 1. The result handler acts only on code 1 and ends in loading, a never-ask-again notice or
 * a denial notice.
 */
package com.allaren.alchemy.component.picture.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PictureImageGridPermissions {

    private static final String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestPermissions(PictureImageGridActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, requiredPermissions)) {
            target.loadFoldersWithPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, requiredPermissions)) {
            target.showStorageRationale(new PictureGridPermissionRequest(target));
        } else {
            // Request code 1 differs from the camera flow's 0, so each result handler reacts only
            // to its own request.
            ActivityCompat.requestPermissions(target, requiredPermissions, 1);
        }
    }

    static void handlePermissionResult(PictureImageGridActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.loadFoldersWithPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, requiredPermissions)) {
                    target.onStoragePermissionNeverAskAgain();
                } else {
                    target.onStoragePermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class PictureGridPermissionRequest implements PermissionRequest {
        /**
         * Weak hold on the activity; proceed and cancel return quietly once it has been collected.
         */
        private final WeakReference<PictureImageGridActivity> weakTarget;

        private PictureGridPermissionRequest(PictureImageGridActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PictureImageGridActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Uses the same code 1 as the direct request, so the result reaches the case handled
            // above.
            ActivityCompat.requestPermissions(target, requiredPermissions, 1);
        }

        @Override
        public void cancel() {
            PictureImageGridActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onStoragePermissionDenied();
        }
    }
}
