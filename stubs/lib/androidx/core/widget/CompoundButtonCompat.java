/*
 * Stand-in for androidx.core.widget.CompoundButtonCompat (androidx.core is not served), the member
 * FlexboxLayout 3.0.0 calls when it measures a CompoundButton: the platform's getButtonDrawable
 * (API 23+).
 */
package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public final class CompoundButtonCompat {

    private CompoundButtonCompat() {
    }

    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }
}
