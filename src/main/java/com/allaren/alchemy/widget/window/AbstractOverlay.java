/*
 * Base for overlays that show and hide a view over the current activity's window. The constructor
 * takes the top activity from ActivityStackManager and holds its window only through a
 * WeakReference, so getWindow returns null once that window has been collected. Subclasses
 * override setWindow to capture more from the window, and they implement show and hide.
 */
package com.allaren.alchemy.widget.window;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.allaren.alchemy.R;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.ui.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class AbstractOverlay {

    private WeakReference<Window> windowRef;

    public AbstractOverlay() {
        Activity activity = ActivityStackManager.getInstance().getCurrentActivity();
        // A BaseActivity's window is used only while that activity is not destroyed; any other
        // activity's window is taken without that check.
        if (activity != null && activity instanceof BaseActivity) {
            if (!activity.isDestroyed()) {
                setWindow(activity.getWindow());
            }
        } else if (activity != null) {
            setWindow(activity.getWindow());
        }
    }

    @Nullable
    public Window getWindow() {
        return windowRef == null ? null : windowRef.get();
    }

    /**
     * setWindow is called from this class's constructor, before subclass field initializers run,
     * so an override must not depend on its own initialized fields. A null window leaves the
     * reference unchanged.
     */
    @CallSuper
    protected void setWindow(Window window) {
        if (window != null) {
            windowRef = new WeakReference<Window>(window);
        }
    }

    public void setLightStatusBar(boolean light) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The status bar mode changes only when the decor view carries a true Boolean tag under
        // light_status_bar. A missing tag leaves it unchanged, and so does a tag of another type,
        // whose cast error is caught.
        Boolean dark = null;
        try {
            dark = (Boolean) window.getDecorView().getTag(R.id.light_status_bar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dark != null && dark.booleanValue()) {
            StatusBarUtils.setStatusBarLightMode(window, light, false);
        }
    }

    public abstract boolean show(View view);

    public abstract boolean hide(View view);
}
