/*
 * Stand-in for androidx.core.widget.CompoundButtonCompat (androidx.core is not served; the served
 * flexbox 3.0.0 AAR calls it at runtime). Only the member FlexboxLayout uses, on the platform's
 * CompoundButton.
 */
package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public class CompoundButtonCompat {

    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }
}
