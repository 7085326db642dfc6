/*
 * Stand-in for CacheWebView 1.x (ren.yale.android:cachewebviewlib; only 2.x, with another API, is
 * published, and it is not served). A WebView that uses the platform's HTTP cache; the process-wide
 * CacheConfig holds the cache folder and sizes the app sets at start.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CacheWebView extends WebView {

    private static final CacheConfig CACHE_CONFIG = new CacheConfig();

    public CacheWebView(Context context) {
        this(context, null);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true);
        setWebContentsDebuggingEnabled(CACHE_CONFIG.isDebug());
    }

    public static CacheConfig getCacheConfig() {
        return CACHE_CONFIG;
    }
}
