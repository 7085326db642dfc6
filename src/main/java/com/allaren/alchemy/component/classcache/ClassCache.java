/*
 * Holds a static map from classes to integers. clear empties it along with CacheCleaner's caches
 * and is meant for the main thread.
 */
package com.allaren.alchemy.component.classcache;

import android.support.annotation.MainThread;
import android.support.v4.util.ArrayMap;

import com.allaren.common.cache.CacheCleaner;

public class ClassCache {

    private static ArrayMap<Class, Integer> cache = new ArrayMap<>();

    @MainThread
    public static void clear() {
        cache.clear();
        CacheCleaner.clear();
    }

}
