/*
 * Thin wrappers over SharedPreferences files, opened by name in private mode from the static
 * AppInitializer.context, which must be set before any call. Writes use apply, so later reads see
 * them at once while the disk write happens in the background.
 */
package com.allaren.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaren.base.AppInitializer;

/**
 * 按文件名读写 SharedPreferences（应用 Context 取自 AppInitializer）
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(String name) {
        return AppInitializer.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String name, String key, boolean value) {
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return prefs(name).getBoolean(key, defValue);
    }

    public static void putString(String name, String key, String value) {
        prefs(name).edit().putString(key, value).apply();
    }

    public static String getString(String name, String key, String defValue) {
        return prefs(name).getString(key, defValue);
    }

    public static int getInt(String name, String key, int defValue) {
        return prefs(name).getInt(key, defValue);
    }

    /**
     * 按值的类型保存 String、Boolean、Integer、Long、Float，其它类型保存 toString()，null 即删除
     */
    public static void putValue(String name, String key, Object value) {
        SharedPreferences.Editor editor = prefs(name).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double, is stored as its toString text; for example, 1.5
            // becomes the string "1.5" and reads back as a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 返回保存时的类型，没有该键时返回 defValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String name, String key, T defValue) {
        // getAll returns each value in the type it was stored with, so the unchecked cast only
        // holds if T matches; a mismatch throws ClassCastException where the caller uses the
        // result, not inside this method.
        Object value = prefs(name).getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    public static void removeValue(String name, String key) {
        prefs(name).edit().remove(key).apply();
    }
}
