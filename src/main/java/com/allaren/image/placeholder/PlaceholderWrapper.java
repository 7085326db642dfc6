package com.allaren.image.placeholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.core.DisplayOptions;
import com.allaren.image.request.ImageTarget;
import com.allaren.image.state.StateImage;
import com.allaren.image.util.DrawableUtils;

/**
 * Keeps what the view already shows (so a reload does not flash), falling back to the wrapped
 * state image when the view shows nothing.
 */
public class PlaceholderWrapper implements StateImage {

    private final StateImage whenEmpty;

    public PlaceholderWrapper(StateImage whenEmpty) {
        this.whenEmpty = whenEmpty;
    }

    @Override
    public Drawable getDrawable(Context context, ImageTarget target, DisplayOptions options) {
        Drawable current = target instanceof ImageView ? DrawableUtils.getInnerDrawable(((ImageView) target).getDrawable()) : null;
        if (current != null) {
            return current;
        }
        return whenEmpty != null ? whenEmpty.getDrawable(context, target, options) : null;
    }
}
