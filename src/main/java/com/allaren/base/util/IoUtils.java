/*
 * Closes streams without letting IOException escape, and reads this app's own package info to
 * report its version code and name, with fixed fallbacks when the lookup fails.
 */
package com.allaren.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流，读取应用版本
 */
public class IoUtils {

    /**
     * A null closeable is ignored; a failed close prints its stack trace instead of propagating.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as close, but the IOException is dropped silently.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Shared lookup for both version getters; it returns null for a null context or when the
     * package manager cannot find this package, and each caller maps null to its own default.
     */
    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * versionCode，取不到时为 1
     */
    public static int getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 1 : info.versionCode;
    }

    /**
     * versionName，取不到时为空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
