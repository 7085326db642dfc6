/*
 * A static registry of cleanup callbacks; both methods lock on the class, so registering and
 * clearing can be called from any thread.
 */
package com.allaren.common.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存缓存登记处：各缓存 register 自己的清理动作，clear 时依次执行（如内存不足时）
 */
public final class CacheCleaner {

    private static final List<Runnable> cleaners = new ArrayList<>();

    private CacheCleaner() {
    }

    public static synchronized void register(Runnable cleaner) {
        // Duplicates are judged by equals, so registering the same instance twice keeps a single
        // entry.
        if (cleaner != null && !cleaners.contains(cleaner)) {
            cleaners.add(cleaner);
        }
    }

    public static synchronized void clear() {
        // Iterates over a copy, so a cleaner that calls register during clear does not disturb the
        // loop.
        for (Runnable cleaner : new ArrayList<>(cleaners)) {
            cleaner.run();
        }
    }
}
