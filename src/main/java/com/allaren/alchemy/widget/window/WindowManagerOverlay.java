/*
 * Shows a view as a separate window through the WindowManager of App.appContext, instead of inside
 * the activity's decor. The constructor fills one LayoutParams object that every show reuses. show
 * checks an app op, detaches the view, and adds it with the current window type, retrying once if
 * the first add throws; hide removes the view immediately. Status bar styling is applied only on
 * Android O and later.
 */
package com.allaren.alchemy.widget.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.allaren.alchemy.App;
import com.allaren.alchemy.utils.AndroidUtils;

public class WindowManagerOverlay extends AbstractOverlay {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * windowType is the window type that show uses. The retry in show overwrites it, so later
     * calls start with the retried type.
     */
    private int windowType;

    public WindowManagerOverlay() {
        initLayoutParams();
    }

    private void initLayoutParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_TOAST;
        }

        windowManager = (WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The window is translucent, does not take focus, is anchored at the top left, and spans
        // the full width at the height of its content.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.windowAnimations = 0;

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.setLightStatusBar(light);
        }
    }

    @Override
    public boolean show(View view) {
        // Returns false before touching the view when checkAppOp(App.appContext, 45) returns
        // false.
        if (!AndroidUtils.checkAppOp(App.appContext, 45)) {
            return false;
        }
        if (windowManager != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            layoutParams.type = windowType;
            try {
                windowManager.addView(view, layoutParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // The view is removed before the retry, and any error from that removal is only
                // logged, so the second addView starts from a detached view.
                try {
                    windowManager.removeViewImmediate(view);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                //retry, with TYPE_PHONE below O
                try {
                    // On O and later the retry uses TYPE_APPLICATION_OVERLAY again; below O it
                    // switches to TYPE_PHONE. Both windowType and layoutParams.type are updated.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        windowType = layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        windowType = layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    windowManager.addView(view, layoutParams);
                    return true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        windowManager.removeViewImmediate(view);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        // Reached when windowManager is null or when both adds threw.
        return false;
    }

    @Override
    public boolean hide(View view) {
        if (windowManager != null) {
            try {
                // Any exception from the removal, for example for a view this manager never added,
                // is logged and reported as false.
                windowManager.removeViewImmediate(view);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
