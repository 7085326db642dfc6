/*
 * Adjusts an Activity window's status bar: it makes the bar transparent or colored, switches its
 * icons between dark and light, and pads a title view by the bar height. Icon mode picks a path
 * from ROM detection done through the hidden SystemProperties class or Build.DISPLAY. The vendor
 * paths set a vendor flag by reflection and also apply the Android 6.0 system flag. Each path can
 * record the chosen mode as a tag on the DecorView.
 */
package com.allaren.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.allaren.base.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 沉浸式状态栏：透明状态栏、状态栏深色图标（MIUI、Flyme 与 Android 6.0+ 各有做法）、为标题栏留出状态栏高度。
 * light 为 true 表示浅色状态栏（深色图标文字）
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Calls the hidden android.os.SystemProperties.get through reflection; any failure, including
     * the class being absent, yields null, which the detectors treat as no match.
     */
    private static String systemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(systemProperty("ro.build.version.emui"));
    }

    // ---------------- 透明状态栏 ----------------

    public static void setTranslucentStatus(Activity activity) {
        setTranslucentStatus(activity, true);
    }

    /**
     * translucent 为 false 时恢复为不透明、内容不延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // These layout flags let content draw under the status bar while keeping the layout stable
        // when bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21+ the translucent flag is cleared because setStatusBarColor has no effect
            // while it is set; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar
            // color itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            // APIs 19 and 20 lack setStatusBarColor, so only the translucent flag is toggled;
            // below API 19 nothing changes.
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public static void setTranslucent(Activity activity) {
        setTranslucentStatus(activity, true);
    }

    /**
     * 透明状态栏，并为 titleBar 留出状态栏高度
     */
    public static void applyTranslucent(Activity activity, View titleBar) {
        setTranslucentStatus(activity, true);
        addStatusBarPadding(activity, titleBar);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    // ---------------- 状态栏图标颜色 ----------------

    private static void remember(Window window, boolean light, boolean remember) {
        if (remember) {
            // Stores a Boolean under Resources.Id.light_status_bar, so the screen's chosen mode
            // can be read back from the DecorView.
            window.getDecorView().setTag(Resources.Id.light_status_bar, light);
        }
    }

    /**
     * 6.0+ 的系统浅色状态栏。remember 为 true 时把模式记在 DecorView 的 light_status_bar 标签上，
     * 浮层临时修改时传 false，不覆盖界面自己的设置
     */
    public static boolean setSystemLightMode(Window window, boolean light, boolean remember) {
        // Returns false without changing anything below API 23, where the light status bar flag
        // does not exist.
        if (window == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the LIGHT_STATUS_BAR bit changes; other visibility flags, such as those set by
        // setTranslucentStatus, are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        remember(window, light, remember);
        return true;
    }

    /**
     * MIUI V6+ 通过 extraFlags 设置；MIUI 9 起同时需要系统标志
     */
    public static boolean setMiuiLightMode(Window window, boolean light, boolean remember) {
        if (window == null) {
            return false;
        }
        boolean result = false;
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask) changes only the bits in mask: passing darkFlag as the
            // value sets the bit for light mode, and 0 clears it.
            setExtraFlags.invoke(window, light ? darkFlag : 0, darkFlag);
            result = true;
        } catch (Exception ignored) {
        }
        // The system flag is applied too, with remember false, so the tag is written once below
        // with the caller's choice; the result is true if either path worked.
        result |= setSystemLightMode(window, light, false);
        remember(window, light, remember);
        return result;
    }

    /**
     * Flyme 4+ 通过 WindowManager.LayoutParams 的 meizuFlags 设置
     */
    public static boolean setFlymeLightMode(Window window, boolean light, boolean remember) {
        if (window == null) {
            return false;
        }
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The dark-icon bit is a static constant, so getInt(null) reads it, while meizuFlags
            // belongs to this window's LayoutParams instance.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, light ? value | bit : value & ~bit);
            // setAttributes makes the window apply the changed params.
            window.setAttributes(lp);
            result = true;
        } catch (Exception ignored) {
        }
        result |= setSystemLightMode(window, light, false);
        remember(window, light, remember);
        return result;
    }

    /**
     * 按 ROM 选择做法
     */
    public static boolean setStatusBarLightMode(Window window, boolean light, boolean remember) {
        // The vendor checks come first because their paths also apply the system flag; a device
        // matching neither uses only the system flag, which fails below API 23.
        if (isMiui()) {
            return setMiuiLightMode(window, light, remember);
        } else if (isFlyme()) {
            return setFlymeLightMode(window, light, remember);
        }
        return setSystemLightMode(window, light, remember);
    }

    public static boolean setStatusBarLightMode(Activity activity, boolean light) {
        return setStatusBarLightMode(activity.getWindow(), light, true);
    }

    public static boolean setStatusBarLightMode(Activity activity) {
        return setStatusBarLightMode(activity, true);
    }

    // ---------------- 高度与留白 ----------------

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimen by name; returns 0 when that resource is
        // missing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 顶部内边距加上状态栏高度；固定高度的 view 同时加高，内容位置不变
     */
    public static void addStatusBarPadding(Context context, View view) {
        // Matches setTranslucentStatus, which changes nothing below API 19, so no space is added
        // there.
        if (view == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows, because MATCH_PARENT and WRAP_CONTENT are negative. For
        // example, a 144px bar with a 72px status bar becomes 216px and gets 72px more top
        // padding, so its content area stays 144px. Each call adds the space again, so call this
        // once per view.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
