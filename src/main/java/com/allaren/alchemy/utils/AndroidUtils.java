/*
 * Static Android helpers for contexts, opening URLs, device state, a persisted device id and unit
 * conversions. Several methods fall back to App.appContext when given a null Context, and others
 * read it directly, so they depend on it being available. getDeviceId keeps its result in the
 * static deviceId field after the first call, so it reads or creates the id in SharedPreferences
 * at most once per process. Both URL openers try an implicit VIEW intent first and then retry with
 * an explicit browser activity.
 */
package com.allaren.alchemy.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.allaren.alchemy.App;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.util.IoUtils;
import com.allaren.base.util.Logger;
import com.allaren.base.ui.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class AndroidUtils extends IoUtils
{

    /**
     * Process-wide cache for getDeviceId; once it is non-null it is returned without touching
     * preferences. Because it is public, anything that writes it changes the id that every later
     * caller sees.
     */
    public static String deviceId = null;

    /**
     * Returning the application context for an Activity means whoever holds the result does not
     * keep that activity alive; other non-null contexts, such as a service or the application,
     * pass through unchanged.
     */
    public static Context resolveContext(Context context)
    {
        if (context == null)
        {
            return App.appContext;
        }
        if (context instanceof Activity)
        {
            return context.getApplicationContext();
        }
        return context;
    }
    /**
     * Builds one MediaBean per non-empty string through MediaBean.parseMedia, in input order; null
     * or empty input gives an empty list, never null. Example: ["a", "", "b"] yields two beans.
     */
    @WorkerThread
    public static List<MediaBean> parseMediaList(List<String> strings)
    {
        List<MediaBean> mediaList = null;

        if (strings == null || strings.isEmpty())
        {
            mediaList = new ArrayList<>(0);
        }
        else
        {
            mediaList = new ArrayList<>(strings.size());
            for (String mediaString : strings)
            {
                if (!TextUtils.isEmpty(mediaString))
                {
                    mediaList.add(MediaBean.parseMedia(mediaString));
                }
            }
        }

        return mediaList;
    }
    public static boolean isKeyguardLocked()
    {
        KeyguardManager km = (KeyguardManager) App.appContext.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return km == null ? false : km.inKeyguardRestrictedInputMode();
    }
    /**
     * Checks that the intent resolves before each start, so no ActivityNotFoundException is
     * thrown; returns false only when neither the VIEW intent nor the explicit browser activity
     * resolves.
     */
    public static boolean openUrlWithFallback(Activity activity, String url)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        boolean opened = true;
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            activity.startActivity(intent);
        }
        else
        {
            // setClassName keeps the action and data already set, turning the same intent into an
            // explicit one.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (intent.resolveActivity(activity.getPackageManager()) != null)
            {
                activity.startActivity(intent);
            }
            else
            {
                opened = false;
            }
        }

        return opened;
    }
    /**
     * Asks AppOpsManager through reflection whether the op is allowed for this package and the
     * calling uid. Returns true below API 19 and whenever the reflective call throws, so false
     * comes only from a mode other than MODE_ALLOWED.
     */
    public static boolean checkAppOp(Context context, int op)
    {
        if (Build.VERSION.SDK_INT >= 19)
        {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try
            {
                Method method = AppOpsManager.class.getDeclaredMethod(
                        "checkOp", int.class, int.class, String.class);
                // Outside a binder call, Binder.getCallingUid returns this process's own uid.
                Integer result = (Integer) method.invoke(appOpsMgr, op, Binder.getCallingUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        return true;
    }
    /**
     * Unlike openUrlWithFallback, this launches directly and catches the failure instead of
     * resolving first; a null or empty url returns false without trying.
     */
    public static boolean openUrlExternally(Context context, String url)
    {
        if (context == null)
        {
            context = App.appContext;
        }

        boolean result = false;

        if (!TextUtils.isEmpty(url))
        {
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Needed because the context may be the application context, and starting an activity
            // from a non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            try
            {
                context.startActivity(intent);
                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                try
                {
                    context.startActivity(intent);
                    result = true;
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        return result;
    }
    /**
     * Two nulls give false, unlike Objects.equals; otherwise the result is obj1.equals(obj2).
     */
    public static boolean isEqual(Object obj1, Object obj2)
    {
        return !(obj1 == null || obj2 == null) && obj1.equals(obj2);
    }
    /**
     * Lookup order is the in-memory field, then the "deviceId" preference, then a new id made of
     * "android_" plus a random UUID, passed through StringUtils.encodeString and saved. Once the
     * field is set, the context argument is not used.
     */
    public static String getDeviceId(Context context)
    {
        if (context == null)
        {
            context = App.appContext;
        }

        if (deviceId != null)
        {
            return deviceId;
        }

        SharedPreferences deviceSp = context.getSharedPreferences("AlchemyDevice", Context.MODE_PRIVATE);
        deviceId = deviceSp.getString("deviceId", null);
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = StringUtils.encodeString("android_" + UUID.randomUUID().toString());
            SharedPreferences.Editor editor = deviceSp.edit();
            editor.putString("deviceId", deviceId);
            // apply writes asynchronously, but the field already holds the value, so callers in
            // the same process see it at once.
            editor.apply();
        }

        return deviceId;
    }

    /**
     * 屏幕是否亮屏
     */
    public static boolean isScreenOn()
    {
        PowerManager pm = (PowerManager) App.appContext.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off.
        return pm == null ? false : pm.isScreenOn();
    }

    /**
     * A context that is not a BaseActivity, including null, yields the top BaseActivity tracked by
     * ActivityStackManager instead.
     */
    public static BaseActivity asBaseActivity(Context context)
    {
        if (context instanceof BaseActivity)
        {
            return (BaseActivity) context;
        }
        return ActivityStackManager.getInstance().getTopBaseActivity();
    }

    /**
     * Rounded to the nearest pixel with the app's display density.
     */
    public static int dpToPx(float dp)
    {
        return dpToPx(App.appContext, dp);
    }

    public static int dpToPx(Context context, float dp)
    {
        // Example: 10dp at density 2.75 gives 27.5, which Math.round turns into 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scaled by the user's font size setting.
     */
    public static float sp2px(float sp)
    {
        // No rounding, unlike dpToPx: 14sp at scaledDensity 3.0 gives 42.0.
        return sp * App.appContext.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pxToDp(float px)
    {
        // Inverse of the density scaling and unrounded: 28px at density 2.75 gives about 10.18.
        return px / App.appContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Size of a collection that may be null.
     */
    public static int getListSize(@Nullable Collection<?> list)
    {
        return list == null ? 0 : list.size();
    }

    @SafeVarargs
    public static <T> ArrayList<T> asList(T... items)
    {
        // A null item is left out, so a missing result gives an empty list.
        ArrayList<T> list = new ArrayList<>(items.length);
        for (T item : items)
        {
            if (item != null)
            {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The list itself when it already is an ArrayList, else a copy; null gives an empty list.
     */
    public static <T> ArrayList<T> toArrayList(@Nullable List<T> list)
    {
        if (list instanceof ArrayList)
        {
            // Returning the same instance means later changes to the result also change the
            // caller's list.
            return (ArrayList<T>) list;
        }
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * versionName of the installed package, "" when it cannot be read.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }
}
