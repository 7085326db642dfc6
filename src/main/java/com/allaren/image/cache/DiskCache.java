package com.allaren.image.cache;

import com.allaren.image.cache.disk.DiskCacheEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloaded images kept as files, by key (the uri).
 */
public interface DiskCache {

    /**
     * The entry for key, or null when it is not cached.
     */
    DiskCacheEntry get(String key);

    boolean exist(String key);

    /**
     * Starts writing key; the data is visible only after commit. Null when the cache is closed.
     */
    Editor edit(String key);

    /**
     * One lock per key, held by whoever downloads or writes that key.
     */
    ReentrantLock getEditLock(String key);

    /**
     * Bytes used.
     */
    long getSize();

    void clear();

    interface Editor {

        OutputStream newOutputStream() throws IOException;

        void commit() throws IOException;

        void abort();
    }
}
