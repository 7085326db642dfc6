package com.allaren.image.download;

import com.allaren.image.cache.DiskCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets a download go to a file of the app's choosing first (a "bridge" file) instead of straight
 * into the disk cache; onComplete then moves it into the disk cache.
 */
public abstract class BridgeFileProvider {

    private DiskCache diskCache;

    public void setDiskCache(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * The file to download originUrl into on attempt retryTimes (0 the first), or null to write
     * into the disk cache directly.
     */
    protected File getBridgeFile(String originUrl, int retryTimes) {
        return null;
    }

    public File obtainBridgeFile(String originUrl, int retryTimes) {
        return getBridgeFile(originUrl, retryTimes);
    }

    public void complete(File tempCacheFile, String mainCacheKey) {
        onComplete(tempCacheFile, mainCacheKey);
    }

    /**
     * Copies the finished bridge file into the disk cache under mainCacheKey.
     */
    protected void onComplete(File tempCacheFile, String mainCacheKey) {
        if (diskCache == null || !tempCacheFile.isFile()) {
            return;
        }
        ReentrantLock lock = diskCache.getEditLock(mainCacheKey);
        lock.lock();
        try {
            DiskCache.Editor editor = diskCache.edit(mainCacheKey);
            if (editor == null) {
                return;
            }
            try (InputStream in = new FileInputStream(tempCacheFile); OutputStream out = editor.newOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                editor.abort();
                return;
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
}
