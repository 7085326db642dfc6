/*
 * Stand-in for the cache settings of CacheWebView 1.x (see CacheWebView): the cache folder, the
 * disk and memory cache sizes in bytes, and the debug switch.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

public class CacheConfig {

    private Context context;
    private String cacheDir;
    private long diskCacheSize;
    private long memoryCacheSize;
    private boolean debug;

    /** Sets the cache folder (created when missing) and the two cache sizes. */
    public CacheConfig init(Context context, String cacheDir, long diskCacheSize, long memoryCacheSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cacheDir = cacheDir;
        this.diskCacheSize = diskCacheSize;
        this.memoryCacheSize = memoryCacheSize;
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
