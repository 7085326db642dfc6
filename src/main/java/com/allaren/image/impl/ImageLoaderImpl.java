/*
 * Stores downloaded data as files in a versioned cache folder, one file per key, and keeps their
 * total size within a limit. An editor writes to a temp file named after the target and the
 * writing thread; commit renames it into place and then trims the folder, deleting the files with
 * the oldest modification times first. get refreshes a file's time, so reading counts as use.
 * Every method that touches the folder is synchronized on the instance, and commit takes the same
 * monitor, so renames and trims never interleave with lookups.
 */
package com.allaren.image.impl;

import android.content.Context;

import com.allaren.image.ImageConfiguration;
import com.allaren.image.cache.DiskCache;
import com.allaren.image.cache.disk.DiskCacheEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The disk cache: one file per key (named by the MD5 of the key) in the app's cache directory,
 * under a folder of the cache version. Reading a file marks it used; past maxSize the least
 * recently used files are deleted.
 */
public class ImageLoaderImpl implements DiskCache {

    private final File dir;
    private final long maxSize;
    private final Map<String, ReentrantLock> locks = new HashMap<>();

    public ImageLoaderImpl(Context context, ImageConfiguration configuration, int version, int maxSize) {
        // The external cache directory is preferred, and the internal one is used when it is null.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // Each version gets its own subfolder, so files written under another version are never
        // found by get.
        this.dir = new File(new File(base, "image"), String.valueOf(version));
        this.maxSize = maxSize;
    }

    public File getDir() {
        return dir;
    }

    private static String fileName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // The 16-byte digest is read as a positive number and zero-padded to 32 hex digits, so
            // every name has the same length.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If hashing fails, the name is the key's decimal hash code, which may start with a
            // minus sign.
            return String.valueOf(key.hashCode());
        }
    }

    @Override
    public synchronized DiskCacheEntry get(String key) {
        File file = new File(dir, fileName(key));
        if (!file.isFile()) {
            return null;
        }
        // Touching the file on every read keeps trimToSize from deleting files that are still
        // being read.
        file.setLastModified(System.currentTimeMillis());
        return new DiskCacheEntry(key, file);
    }

    @Override
    public synchronized boolean exist(String key) {
        return new File(dir, fileName(key)).isFile();
    }

    @Override
    public synchronized Editor edit(String key) {
        // Returns null when the folder cannot be created; ImageRequest then keeps the downloaded
        // bytes in memory.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        final File target = new File(dir, fileName(key));
        // The writing thread's id in the name keeps two threads that edit one key from sharing a
        // temp file, and the ".tmp" suffix keeps the file out of files().
        final File temp = new File(dir, target.getName() + "." + Thread.currentThread().getId() + ".tmp");
        return new Editor() {
            @Override
            public OutputStream newOutputStream() throws IOException {
                return new FileOutputStream(temp);
            }

            @Override
            public void commit() throws IOException {
                synchronized (ImageLoaderImpl.this) {
                    // The old entry is removed before the rename, so the rename never collides
                    // with an existing file.
                    target.delete();
                    if (!temp.renameTo(target)) {
                        // A failed rename leaves no temp file behind and surfaces as an
                        // IOException to the caller.
                        temp.delete();
                        throw new IOException("cannot commit " + target);
                    }
                    trimToSize();
                }
            }

            @Override
            public void abort() {
                temp.delete();
            }
        };
    }

    @Override
    public synchronized ReentrantLock getEditLock(String key) {
        // The same lock object is returned for a key on every call, and entries are kept for the
        // instance's lifetime.
        ReentrantLock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    private File[] files() {
        // Temp files are neither counted nor trimmed; a null listing, as when the folder does not
        // exist yet, becomes an empty array.
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(".tmp"));
        return files != null ? files : new File[0];
    }

    @Override
    public synchronized long getSize() {
        long size = 0;
        for (File file : files()) {
            size += file.length();
        }
        return size;
    }

    private void trimToSize() {
        File[] files = files();
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        // Oldest first: with maxSize 100 and files of 40 (oldest), 50 and 30, the total of 120
        // drops to 80 after the 40 is deleted, and the loop stops. A single file larger than
        // maxSize is deleted as well.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (size <= maxSize) {
                break;
            }
            size -= file.length();
            file.delete();
        }
    }

    @Override
    public synchronized void clear() {
        // Everything in the folder is deleted, temp files included.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
