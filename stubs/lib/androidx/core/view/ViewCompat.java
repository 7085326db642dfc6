/*
 * Stand-in for androidx.core.view.ViewCompat (androidx.core is not served), the one member that
 * FlexboxLayout 3.0.0 calls at run time: the platform's View.getLayoutDirection (API 17+).
 */
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
