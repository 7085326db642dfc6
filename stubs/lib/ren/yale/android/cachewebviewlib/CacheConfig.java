/*
 * Stand-in for the cache settings of CacheWebView 1.x (see CacheWebView): the cache folder and
 * the debug switch. The disk and memory sizes are accepted but not enforced: the platform's
 * HTTP cache, which CacheWebView uses here, sizes itself.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class CacheConfig {

    private boolean debug;

    /** Sets the cache folder, created when missing. */
    public CacheConfig init(Context context, String cacheDir, long diskCacheSize, long memoryCacheSize) {
        new File(cacheDir).mkdirs();
        return this;
    }

    public CacheConfig enableDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    boolean isDebug() {
        return debug;
    }
}
