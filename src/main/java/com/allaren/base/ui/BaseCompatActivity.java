/*
 * Base AppCompat activity that styles the status bar and shifts the title bar below it every time
 * content is set. Both setContentView overloads call applyTitleBarOffset, which does nothing
 * unless hasTitleBar returns true and otherwise passes the title bar or back button to
 * applyStatusBar. applyStatusBar picks a system-specific status bar treatment and adds status bar
 * padding to that view when a treatment was applied. The transition helpers wrap
 * overridePendingTransition, and onPreCreate runs ahead of AppCompat's onCreate.
 */
package com.allaren.base.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.allaren.base.Resources;
import com.allaren.base.util.StatusBarUtils;

abstract class BaseCompatActivity extends AppCompatActivity
{
    private void applyTitleBarOffset()
    {
        // The title_bar view is preferred and the back button is the fallback; with neither, the
        // status bar is not touched at all.
        if (hasTitleBar())
        {
            View titleBarView = findViewById(Resources.Id.title_bar);
            if (titleBarView != null)
            {
                setStatusBarOffset(titleBarView);
            } else
            {
                View backView = findViewById(Resources.Id.btn_back);
                if (backView != null)
                    setStatusBarOffset(backView);
            }
        }
    }

    protected boolean hasTitleBar()
    {
        // The default false means no status bar styling or padding unless a subclass opts in.
        return false;
    }


    public void animateDownOut()
    {
        overridePendingTransition(Resources.Anim.push_static, Resources.Anim.fade_down_out);
    }

    public void animateDownIn()
    {
        overridePendingTransition(Resources.Anim.fade_down_in, Resources.Anim.push_static);
    }

    public void animateZoomOut()
    {
        overridePendingTransition(Resources.Anim.push_static, Resources.Anim.fade_zoom_out);
    }

    public void animateZoomIn()
    {
        overridePendingTransition(Resources.Anim.fade_zoom_in, Resources.Anim.push_static);
    }

    public void animateRightIn()
    {
        overridePendingTransition(Resources.Anim.fade_right_in, Resources.Anim.fade_left_out);
    }

    public void animateLeftIn()
    {
        overridePendingTransition(Resources.Anim.fade_left_in, Resources.Anim.fade_right_out);
    }

    public void animateAlphaOut()
    {
        overridePendingTransition(-1, Resources.Anim.fade_alpha_out);
    }

    public void animateAlphaIn()
    {
        overridePendingTransition(Resources.Anim.fade_alpha_in, -1);
    }

    public void clearTransition()
    {
        overridePendingTransition(-1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Subclass setup in onPreCreate runs before the AppCompat onCreate.
        onPreCreate();
        super.onCreate(savedInstanceState);

    }


    protected void onPreCreate()
    {

    }

    protected boolean isStatusBarLight()
    {
        // setStatusBarOffset passes the negation, so this default of true arrives as
        // lightStatusBar false.
        return true;
    }

    // 按ROM与系统版本设置沉浸式状态栏，成功后为titleBarView留出状态栏高度
    protected final void applyStatusBar(@Nullable View titleBarView, boolean lightStatusBar)
    {
        // Branches are tested in order and the first match wins; lightStatusBar only matters in
        // the API 21 to 22 branch, as the MIUI, Flyme and API 23+ branches always request light
        // mode. Below API 19 on other systems nothing is applied and no padding is added.
        boolean hasResult = false;
        int mVersion = android.os.Build.VERSION.SDK_INT;
        if (StatusBarUtils.isMiui())
        {
            StatusBarUtils.setTranslucentStatus(this);
            hasResult = true;
            StatusBarUtils.setMiuiLightMode(getWindow(), true, true);

        } else if (StatusBarUtils.isFlyme())
        {
            StatusBarUtils.setTranslucentStatus(this);
            hasResult = true;
            StatusBarUtils.setFlymeLightMode(getWindow(), true, true);

        } else if (mVersion >= 23)
        {
            StatusBarUtils.setTranslucentStatus(this);
            hasResult = true;
            StatusBarUtils.setSystemLightMode(getWindow(), true, true);

        } else if (mVersion >= 21)
        {
            // Example: with the default isStatusBarLight of true, lightStatusBar is false, so an
            // API 21 device that is neither MIUI nor Flyme gets a solid status bar color instead
            // of a translucent one.
            if (lightStatusBar)
            {
                StatusBarUtils.setTranslucentStatus(this);
                hasResult = true;
            } else
            {
                StatusBarUtils.setStatusBarColor(this, 0xFF1F2435);
                hasResult = true;
            }
        } else if (StatusBarUtils.isEmui() && mVersion >= 21)
        {
            hasResult = true;
            StatusBarUtils.setTranslucentStatus(this);
        } else if (mVersion >= 19)
        {
            hasResult = true;
            StatusBarUtils.setTranslucentStatus(this);
        }

        // Padding is added only when some branch changed the status bar, so the view is not offset
        // under an opaque bar.
        if (hasResult && titleBarView != null)
            StatusBarUtils.addStatusBarPadding(this, titleBarView);
    }

    protected final void setStatusBarOffset(@Nullable View titleBarView)
    {
        applyStatusBar(titleBarView, !isStatusBarLight());
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Runs after the parent call so the title bar and back button can already be found in the
        // new layout.
        applyTitleBarOffset();
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        applyTitleBarOffset();
    }
}
