/*
 * Stand-in for androidx.core.view.MarginLayoutParamsCompat (androidx.core is not served; the served
 * flexbox 3.0.0 AAR calls it at runtime). Only the members FlexboxLayout uses, on the platform's
 * MarginLayoutParams.
 */
package androidx.core.view;

import android.view.ViewGroup;

public class MarginLayoutParamsCompat {

    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginEnd();
    }
}
