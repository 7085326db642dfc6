/*
 * Keeps one Typeface keyed by the last asset path it saw. get reloads only when AppInitializer
 * reports a different path, and apply installs the result on a font view while keeping its style.
 */
package com.allaren.base.widget.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.allaren.base.AppInitializer;

/**
 * 按 AppInitializer 的字体路径从 assets 加载一次字体；路径未设置或加载失败时返回 null（用系统字体）
 */
final class FontCache {

    private static String loadedPath;
    private static Typeface typeface;

    private FontCache() {
    }

    static synchronized Typeface get(Context context) {
        String path = AppInitializer.getFontPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A failed load also records the path, so the same bad path keeps returning null without
        // another attempt.
        if (!path.equals(loadedPath)) {
            loadedPath = path;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface;
    }

    /**
     * 保留控件原有的粗体/斜体样式
     */
    static void apply(android.widget.TextView view) {
        Typeface font = get(view.getContext());
        if (font != null) {
            Typeface current = view.getTypeface();
            // Passing the current style carries bold or italic over to the new family; example: a
            // bold TextView gets the app font in bold.
            view.setTypeface(font, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }
}
