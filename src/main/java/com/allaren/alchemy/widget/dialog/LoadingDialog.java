/*
 * Loading dialog whose view tree is built in code rather than from a full layout. A full-screen
 * transparent root centres a 52dp box with a circular background, and that box holds the
 * view_loading layout at 32dp.
 */
package com.allaren.alchemy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.AndroidUtils;

public class LoadingDialog extends Dialog {

    /**
     * Kept because onCreate needs it to build the LinearLayouts.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.ThemeTransparentDialog_Level);
        storeContext(context);
    }

    private void storeContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform accepts window feature requests only before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        LinearLayout rootView = new LinearLayout(context);
        rootView.setGravity(Gravity.CENTER);

        LinearLayout loadingLayout = new LinearLayout(context);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setBackgroundResource(R.drawable.bg_circle_loading);
        loadingLayout.addView(getLayoutInflater().inflate(R.layout.view_loading, null),
                new LinearLayout.LayoutParams(AndroidUtils.dpToPx(32), AndroidUtils.dpToPx(32)));

        rootView.addView(loadingLayout, new ViewGroup.LayoutParams(AndroidUtils.dpToPx(52), AndroidUtils.dpToPx(52)));

        // A MATCH_PARENT root lets the centre gravity place the 52dp box in the middle of the
        // window.
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
