/*
 * Stand-in for androidx.core.view.MarginLayoutParamsCompat (androidx.core is not served), the
 * members FlexboxLayout 3.0.0 calls at run time: the platform's relative margins (API 17+).
 */
package androidx.core.view;

import android.view.ViewGroup;

public final class MarginLayoutParamsCompat {

    private MarginLayoutParamsCompat() {
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams params) {
        return params.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams params) {
        return params.getMarginEnd();
    }
}
