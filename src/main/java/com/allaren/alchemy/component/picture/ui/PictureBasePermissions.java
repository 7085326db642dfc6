/*
 * Runs the runtime-permission flow for taking pictures on a PictureBaseActivity, which needs
 * camera and both storage permissions. requestPermissions starts the camera at once when all are
 * held, shows the rationale when the system asks for one, and otherwise asks the system under
 * request code 0. handlePermissionResult then matches that code and picks start, never-ask-again
 * or denied.
 */
package com.allaren.alchemy.component.picture.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PictureBasePermissions {

    /**
     * Camera plus storage. All of them must be granted for startCamera to run.
     */
    private static final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestPermissions(PictureBaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, requiredPermissions)) {
            target.startCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, requiredPermissions)) {
            // The rationale dialog gets a request object: its proceed asks the system again, and
            // its cancel reports a denial.
            target.showPermissionRationale(new PictureBasePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, requiredPermissions, 0);
        }
    }

    static void handlePermissionResult(PictureBaseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // verifyPermissions needs every result granted, so a single refusal takes the
                // branches below.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, requiredPermissions)) {
                    target.showPermissionNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class PictureBasePermissionRequest implements PermissionRequest {
        /**
         * Holds the activity weakly, so a proceed or cancel arriving after the activity is gone
         * does nothing.
         */
        private final WeakReference<PictureBaseActivity> weakTarget;

        private PictureBasePermissionRequest(PictureBaseActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PictureBaseActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, requiredPermissions, 0);
        }

        @Override
        public void cancel() {
            PictureBaseActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onCameraPermissionDenied();
        }
    }
}
