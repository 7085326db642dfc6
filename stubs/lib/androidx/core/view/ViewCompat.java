/*
 * Stand-in for androidx.core.view.ViewCompat (androidx.core is not served; the served flexbox 3.0.0
 * AAR calls it at runtime). Only the member FlexboxLayout uses, on the platform's View.
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
