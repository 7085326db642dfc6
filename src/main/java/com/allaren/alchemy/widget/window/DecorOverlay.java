/*
 * Shows a view by adding it straight to the decor view of the activity's window. The decor view is
 * captured through the setWindow hook while the base constructor runs.
 */
package com.allaren.alchemy.widget.window;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public class DecorOverlay extends AbstractOverlay {

    private ViewGroup decorView;

    @Override
    protected void setWindow(Window window) {
        super.setWindow(window);
        if (window != null) {
            decorView = (ViewGroup) window.getDecorView();
        }
    }

    @Override
    public boolean show(View view) {
        if (decorView != null) {
            ViewParent parent = view.getParent();
            // A view can have only one parent, so it is detached from its current one before it is
            // added.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            decorView.addView(view);
            return true;
        }
        return false;
    }

    @Override
    public boolean hide(View view) {
        if (decorView != null) {
            decorView.removeView(view);
        }
        // Returns true even when there was no decor view to remove the view from.
        return true;
    }
}
