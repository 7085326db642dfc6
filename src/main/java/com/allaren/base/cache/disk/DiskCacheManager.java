/*
 * Keeps one process-wide disk cache of text values, opened over DiskLruCache in a folder taken
 * from external or internal cache storage. Every public read and write first passes the caller's
 * key through hashKey, so the cache only ever sees hashed keys. Objects are stored as fastjson
 * text and parsed back into lists; the async variants run the same sync calls on a background
 * thread and post results to the UI thread. When the cache could not be opened, diskLruCache stays
 * null and each operation quietly does nothing, returning null or false.
 */
package com.allaren.base.cache.disk;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.allaren.base.AppInitializer;
import com.allaren.base.util.IoUtils;
import com.allaren.base.util.Logger;
import com.allaren.base.util.tools.HashUtils;
import com.allaren.base.util.thread.ThreadUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import rx.Subscription;

/**
 * 硬盘缓存单例
 */

public class DiskCacheManager {

    /**
     * Created once by getInstance; the private constructor tries to open the cache straight away.
     */
    private static DiskCacheManager instance;
    /**
     * Evaluated once when the class is initialized, from AppInitializer.context at that moment,
     * and passed as the version argument to DiskLruCache.open.
     */
    private static final int appVersion = IoUtils.getAppVersion(AppInitializer.context);

    /**
     * Null until an open succeeds; every method checks it before use, and getInstance reopens it
     * when it is null or closed.
     */
    private DiskLruCache diskLruCache;

    /**
     * Receives async results on the UI thread; the value is null when the key is missing or the
     * read or parse failed.
     */
    public interface Callback<T> {
        void onResult(@Nullable T t);
    }

    private DiskCacheManager() {
        openCache();
    }

    /**
     * Creates the instance under a class lock checked twice, then on every call reopens the cache
     * if it was never opened or has since been closed, so a cache that failed to open earlier is
     * retried here.
     */
    public static DiskCacheManager getInstance() {
        if (null == instance) {
            synchronized (DiskCacheManager.class) {
                if (null == instance) {
                    instance = new DiskCacheManager();
                }
            }
        }

        if (instance.diskLruCache == null || instance.diskLruCache.isClosed()) {
            instance.openCache();
        }

        return instance;
    }

    private DiskLruCache openDiskCache(Context context, String uniqueName, int maxByte) throws IOException {
        // One value per entry (index 0) and a byte size limit; the given file is the cache folder.
        return DiskLruCache.open(getCacheFile(context, uniqueName), appVersion, 1, maxByte);
    }

    /**
     * Uses the external app cache dir only when storage is mounted, not removable and the dir is
     * non-null, else the internal cache dir, then appends files and the name; for "object" this
     * gives <cacheDir>/files/object.
     */
    private File getCacheFile(Context context, String fileName) {
        String cachePath;
        if (isSdCardMounted() && !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }

        } else {
            cachePath = context.getCacheDir().getPath();
        }
        File baseDir = new File(cachePath + File.separator + "files");
        // mkdirs also creates missing parent folders and just returns false when the folder
        // already exists.
        baseDir.mkdirs();
        return new File(baseDir.getAbsolutePath() + File.separator + fileName);
    }

    /**
     * Leaves diskLruCache unchanged when the context is not yet set or opening throws, so a later
     * getInstance call tries again.
     */
    private void openCache() {
        Context context = AppInitializer.context;
        if (context != null) {
            try {
                // 40 MB limit: 1024 * 1024 * 40 = 41,943,040 bytes.
                diskLruCache = openDiskCache(context, "object", 1024 * 1024 * 40);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断sd卡是否被挂载
     *
     * @return true为是
     */
    private static boolean isSdCardMounted() {
        String sdState;
        try {
            // Any exception from the query is treated as removed storage, so getCacheFile falls
            // back to the internal cache dir.
            sdState = Environment.getExternalStorageState();
        } catch (Exception ignored) {
            sdState = Environment.MEDIA_REMOVED;
        }

        return Environment.MEDIA_MOUNTED.equals(sdState);
    }

    /**
     * Every key passes through this before reaching diskLruCache, so reads, writes, checks and
     * removals of one caller key all meet the same entry.
     */
    private String hashKey(@NonNull String key) {
        return HashUtils.hash(key);
    }

    @Nullable
    public <T> List<T> getList(@NonNull String key, @NonNull Class<T> clazz) {
        List<T> result = null;
        String val = getString(key);
        if (val != null) {
            try {
                result = JSON.parseArray(val, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Subscription getStringAsync(@NonNull final String key, @NonNull final Callback<String> callback) {
        // Runs getString off the UI thread and hands the result, possibly null, to callback on the
        // UI thread.
        return ThreadUtils.runInBackground(() -> {
            final String result = getString(key);
            ThreadUtils.runOnUiThread(() -> callback.onResult(result));
        });
    }

    /**
     * Same flow as getStringAsync, with getList doing both the read and the JSON parse in the
     * background.
     */
    public <T> Subscription getListAsync(@NonNull final String key, @NonNull final Class<T> clazz, @NonNull final Callback<List<T>> callback) {
        return ThreadUtils.runInBackground(() -> {
            final List<T> result = getList(key, clazz);
            ThreadUtils.runOnUiThread(() -> callback.onResult(result));
        });
    }

    public void putObject(@NonNull String key, @NonNull Object obj) {
        // No type info is stored with the JSON; the reader supplies the class when calling
        // getList.
        String val = JSON.toJSONString(obj);
        putString(key, val);
    }

    /**
     * The value is silently dropped when no editor is available, that is when the cache is not
     * open, the key is rejected or the entry is already being edited.
     */
    public void putString(@NonNull String key, @NonNull String value) {
        DiskLruCache.Editor editor = null;
        BufferedWriter bw = null;

        try {
            editor = openEditor(key);
            if (null == editor)
                return;
            // Index 0 is the only value slot, since the cache was opened with one value per entry.
            OutputStream os = editor.newOutputStream(0);
            bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(value);
            // Flush before commit so the buffered text has reached the stream before the entry is
            // committed.
            bw.flush();
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the edit is aborted instead of committed.
            try {
                if (editor != null)
                    editor.abort();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (DiskLruCache.EntryClosedException e1) {
                e1.printStackTrace();
            } catch (DiskLruCache.EditStateException e1) {
                e1.printStackTrace();
            }
        } catch (DiskLruCache.EntryClosedException e) {
            e.printStackTrace();
        } catch (DiskLruCache.EditStateException e) {
            e.printStackTrace();
        } catch (DiskLruCache.InvalidKeyException e) {
            e.printStackTrace();
        } finally {
            // Runs after commit or abort and closes the writer together with the editor's stream.
            IoUtils.close(bw);
        }
    }

    public boolean contains(@NonNull String key) {
        boolean result = false;
        try {
            if (diskLruCache != null) {
                final String hashKey = hashKey(key);
                result = diskLruCache.contains(hashKey);
            }
        } catch (IOException | DiskLruCache.InvalidKeyException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Nullable
    public String getString(@NonNull String key) {
        String result = null;
        InputStream is = getStream(key);
        if (is != null) {
            try {
                result = DiskLruCache.Util.readFully(new InputStreamReader(is, DiskLruCache.Util.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(is);
            }
        }

        return result;
    }

    /**
     * Removes the entry; does nothing when the cache is not open, the key is absent or the entry
     * is being edited.
     */
    public void remove(@NonNull String key) {
        try {
            if (diskLruCache != null) {
                diskLruCache.remove(hashKey(key));
            }
        } catch (IOException | DiskLruCache.InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background write with no callback; success or failure is not reported to the caller.
     */
    public Subscription putObjectAsync(@NonNull final String key, @NonNull final Object obj) {
        return ThreadUtils.runInBackground(() -> putObject(key, obj));
    }

    /**
     * Delegates to diskLruCache.flush; a no-op when the cache is not open.
     */
    public void flush() {
        try {
            if (diskLruCache != null) {
                diskLruCache.flush();
            }
        } catch (IOException | DiskLruCache.InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets callers write a value as a stream; putString shows the pattern: write index 0, commit,
     * abort on IOException. Returns null when the cache is not open, the key is rejected or edit
     * gives no editor.
     */
    public DiskLruCache.Editor openEditor(@NonNull String key) {
        DiskLruCache.Editor editor = null;
        try {
            if (diskLruCache != null) {
                // From here key holds the hash, so the warning below prints the hashed key, not
                // the caller's.
                key = hashKey(key);
                editor = diskLruCache.edit(key);
                if (editor == null) {
                    Logger.w("the entry spcified key:" + key + " is editing by other . ");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DiskLruCache.InvalidKeyException e) {
            e.printStackTrace();
        }
        return editor;

    }


    @Nullable
    public InputStream getStream(@NonNull String key) {
        InputStream is = null;

        try {
            if (diskLruCache != null) {
                DiskLruCache.Snapshot snapShot = diskLruCache.get(hashKey(key));
                if (snapShot == null) {
                    Logger.d("not find entry , or entry.readable = false");
                } else {
                    is = snapShot.getInputStream(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DiskLruCache.InvalidKeyException e) {
            e.printStackTrace();
        }

        return is;
    }
}
