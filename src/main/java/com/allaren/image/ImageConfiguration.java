/*
 * Holds what requests read at run time, created once per ImageLoader: an application Context, an
 * LruCache of decoded bitmaps, a disk cache, an OkHttp client with fixed timeouts, a task
 * executor, retry rules and interceptors. Setters swap parts in place. The disk cache is mirrored
 * into the BridgeFileProvider whenever either of them changes.
 */
package com.allaren.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.allaren.image.cache.DiskCache;
import com.allaren.image.core.TaskExecutor;
import com.allaren.image.decode.DecodeStrategy;
import com.allaren.image.download.BridgeFileProvider;
import com.allaren.image.download.DownloadErrorChecker;
import com.allaren.image.drawable.BitmapRefDrawable;
import com.allaren.image.impl.ImageLoaderImpl;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The loader's shared settings: caches, downloader, retries, executor, decode rules and uri
 * interceptors. Changes apply to every request made afterwards.
 */
public class ImageConfiguration {

    /**
     * Opens uris the loader does not know itself (e.g. video thumbnails).
     */
    public interface Interceptor {

        boolean accept(String uri);

        Bitmap load(Context context, String uri) throws IOException;
    }

    /**
     * How often a failed download is tried again and which url each retry uses.
     */
    public static class RetryConfig {

        public interface UrlRewriter {
            String rewrite(String originUrl, int retryTimes);
        }

        /**
         * Defaults to 0.
         */
        private int retryCount;
        private UrlRewriter urlRewriter;

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        /**
         * The url of attempt retryTimes (0 is the first, which always uses the origin url).
         */
        public String getUrl(String originUrl, int retryTimes) {
            // Example: with a rewriter, attempt 0 returns originUrl unchanged and attempt 2
            // returns rewrite(originUrl, 2); without a rewriter, every attempt uses originUrl.
            return retryTimes == 0 || urlRewriter == null ? originUrl : urlRewriter.rewrite(originUrl, retryTimes);
        }

        public void setUrlRewriter(UrlRewriter urlRewriter) {
            this.urlRewriter = urlRewriter;
        }
    }

    private final Context context;
    private DiskCache diskCache;
    private final LruCache<String, BitmapRefDrawable> memoryCache;
    private DownloadErrorChecker errorChecker = new DownloadErrorChecker();
    private final RetryConfig retryConfig = new RetryConfig();
    private TaskExecutor executor = new TaskExecutor(3, 5);
    /**
     * CopyOnWriteArrayList lets the list be changed while another thread iterates it, without
     * locking and without ConcurrentModificationException.
     */
    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private BridgeFileProvider bridgeFileProvider;
    private DecodeStrategy decodeStrategy = new DecodeStrategy();
    /**
     * A 15 second connect timeout and a 20 second read timeout. There is no setter, so these stay
     * fixed for the loader's lifetime.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    ImageConfiguration(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An eighth of the heap for decoded bitmaps.
        int memorySize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, BitmapRefDrawable>(memorySize) {
            @Override
            protected int sizeOf(String key, BitmapRefDrawable value) {
                // Entries are weighed in bytes, so the limit is a byte budget; example: a 1000 by
                // 1000 ARGB_8888 bitmap counts as 4,000,000.
                return value.getBitmap().getByteCount();
            }
        };
        // The field initialisers and memoryCache are already set here, so the configuration handed
        // to the disk cache lacks only diskCache itself.
        diskCache = new ImageLoaderImpl(this.context, this, 1, 100 * 1024 * 1024);
    }

    public Context getContext() {
        return context;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public void setDiskCache(DiskCache diskCache) {
        this.diskCache = diskCache;
        // Keeps the bridge provider on the same disk cache as the configuration.
        if (bridgeFileProvider != null) {
            bridgeFileProvider.setDiskCache(diskCache);
        }
    }

    /**
     * The shared cache; ImageLoader's onLowMemory and onTrimMemory evict from it.
     */
    public LruCache<String, BitmapRefDrawable> getMemoryCache() {
        return memoryCache;
    }

    public DownloadErrorChecker getErrorChecker() {
        return errorChecker;
    }

    public void setErrorChecker(DownloadErrorChecker errorChecker) {
        this.errorChecker = errorChecker;
    }

    /**
     * Returns the shared instance; it has no setter, so it is configured by changing it in place.
     */
    public RetryConfig getRetryConfig() {
        return retryConfig;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(TaskExecutor executor) {
        this.executor = executor;
    }

    /**
     * Returns the live list, so adding to it registers an interceptor for later requests.
     */
    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public BridgeFileProvider getBridgeFileProvider() {
        return bridgeFileProvider;
    }

    public void setBridgeFileProvider(BridgeFileProvider bridgeFileProvider) {
        this.bridgeFileProvider = bridgeFileProvider;
        // The provider receives the current disk cache at once, so it must not be null.
        bridgeFileProvider.setDiskCache(diskCache);
    }

    public DecodeStrategy getDecodeStrategy() {
        return decodeStrategy;
    }

    public void setDecodeStrategy(DecodeStrategy decodeStrategy) {
        this.decodeStrategy = decodeStrategy;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
