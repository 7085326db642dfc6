/*
 * Bottom-sheet dialog base that pins gravity to the bottom, uses the bottom animation, takes its
 * width from UiUtils.getScreenWidth and wraps its height. All four are final, so subclasses supply
 * only the layout and optionally a theme.
 */
package com.allaren.alchemy.widget.dialog.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.ViewGroup;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.UiUtils;

public abstract class BottomDialog extends BaseDialog {

    public BottomDialog(Context context) {
        super(context);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        // Lets subclasses replace the default transparent theme.
        super(context, themeResId);
    }

    @StyleRes
    @Override
    protected final int getAnimStyle() {
        return R.style.anim_bottom;
    }

    @Override
    protected final int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected final int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected final int getWidth() {
        return UiUtils.getScreenWidth();
    }
}
