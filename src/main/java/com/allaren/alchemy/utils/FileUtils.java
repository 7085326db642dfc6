/*
 * File helpers for app storage: finding the app's external cache and files directories, testing
 * files for emptiness, copying streams, and committing a file into the image loader's disk cache.
 * copyStream does the byte copying for copyFile and commitFile and closes both streams itself.
 * Callers therefore pass freshly opened streams and never reuse them.
 */
package com.allaren.alchemy.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.allaren.base.util.IoUtils;
import com.allaren.base.util.Logger;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.DiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public class FileUtils {

    @Nullable
    public static File getDiskCacheDir(Context context) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(getStorageState())) {
            file = context.getExternalCacheDir();
        }

        if (file == null) {
            try {
                File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
                file = new File(new File(dataDir, context.getPackageName()), "cache");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (file != null && (file.exists() || file.mkdirs())) {
            return file;
        }
        Logger.warn("Unable to create external cache directory");
        return null;
    }

    @Nullable
    public static File toFile(String localPath) {
        if (localPath == null) {
            return null;
        }
        return new File(localPath);
    }

    /**
     * An exception leaves the empty string, which never equals MEDIA_MOUNTED, so callers fall
     * through to their fallback path.
     */
    public static String getStorageState() {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static void commitFile(Context context, String fileName, File cacheFile, boolean deleteCacheIfSuccessful) {
        // Nothing is written when the key is already cached, or when the source is null, missing,
        // a directory or zero bytes long.
        DiskCache diskCache = ImageLoader.with(context).getConfiguration().getDiskCache();
        if (diskCache.exist(fileName) || isEmptyFile(cacheFile)) {
            return;
        }

        // The per-key lock serialises edits of the same cache entry and must be released on every
        // path, which is why the branch where edit returns null unlocks too.
        ReentrantLock reentrantLock = diskCache.getEditLock(fileName);
        if (reentrantLock != null) {
            reentrantLock.lock();
        }

        DiskCache.Editor editor = diskCache.edit(fileName);
        if (editor != null) {
            try {
                // The source is deleted only after a successful copy and commit; a failed copy or
                // any exception aborts the edit so no partial entry is kept.
                if (copyStream(new FileInputStream(cacheFile), editor.newOutputStream())) {
                    editor.commit();
                    if (deleteCacheIfSuccessful) {
                        cacheFile.delete();
                    }
                } else {
                    editor.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
                editor.abort();
            } finally {
                if (reentrantLock != null) {
                    reentrantLock.unlock();
                }
            }
        } else {
            if (reentrantLock != null) {
                reentrantLock.unlock();
            }
        }
    }

    public static boolean isEmptyFile(File file) {
        return file == null || !file.exists() || !file.isFile() || file.length() <= 0;
    }

    @WorkerThread
    public static boolean copyFile(File source, File target) {
        // Opening either stream can throw FileNotFoundException, which is reported as false.
        boolean success;

        try {
            success = copyStream(new FileInputStream(source), new FileOutputStream(target));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    @WorkerThread
    public static boolean copyStream(InputStream is, OutputStream os) {
        if (is == null || os == null) {
            return false;
        }

        boolean success = false;

        long totalTime = System.currentTimeMillis();
        try {
            // Copies in 1 MiB chunks until read returns -1. success is set only after the flush,
            // and both streams are closed in the finally block whether or not the copy worked.
            byte[] byteBuf = new byte[1024 * 1024];
            int len;

            while ((len = is.read(byteBuf)) != -1) {
                os.write(byteBuf, 0, len);
            }

            os.flush();
            success = true;

            totalTime = System.currentTimeMillis() - totalTime;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorLog.report(e);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLog.report(e);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }

        return success;
    }

    /**
     * Same lookup as getDiskCacheDir, with an .../files fallback.
     */
    @Nullable
    public static File getExternalFilesDir(Context context) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(getStorageState())) {
            // A null type asks for the root of the app's external files directory rather than a
            // typed subfolder.
            file = context.getExternalFilesDir(null);
        }

        if (file == null) {
            try {
                File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
                file = new File(new File(dataDir, context.getPackageName()), "files");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (file != null && (file.exists() || file.mkdirs())) {
            return file;
        }
        Logger.warn("Unable to create external files directory");
        return null;
    }

    public static boolean isEmptyPath(String path) {
        // A null path counts as empty; otherwise the same tests as isEmptyFile apply.
        return path == null || isEmptyFile(new File(path));
    }

}
