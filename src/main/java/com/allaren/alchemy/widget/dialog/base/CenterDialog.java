/*
 * Centred dialog base with wrap-content size and the centre animation. Only gravity is final;
 * subclasses may override the animation, width and height. Its only constructor takes a context
 * alone, so it always uses BaseDialog's default theme.
 */
package com.allaren.alchemy.widget.dialog.base;

import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.ViewGroup;

import com.allaren.alchemy.R;

public abstract class CenterDialog extends BaseDialog {

    public CenterDialog(Context context) {
        super(context);
    }

    @StyleRes
    @Override
    protected int getAnimStyle() {
        return R.style.anim_center;
    }

    @Override
    protected final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
