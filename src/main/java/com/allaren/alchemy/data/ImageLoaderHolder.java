package com.allaren.alchemy.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.ImageFileUtils;
import com.allaren.image.ImageConfiguration;
import com.allaren.image.ImageLoader;
import com.allaren.image.impl.ImageLoaderImpl;

public class ImageLoaderHolder
{
    @SuppressLint("StaticFieldLeak")
    private static ImageLoaderImpl imageLoader;

    public static ImageLoaderImpl getImageLoader(Context context)
    {
        if (imageLoader == null)
        {
            synchronized (ImageLoaderHolder.class)
            {
                if (imageLoader == null)
                {
                    ImageConfiguration config = ImageLoader.with(AndroidUtils.resolveContext(context)).getConfiguration();

                    long minImageCacheSize = 80 * 1024 * 1024;
                    long maxImageCacheSize = 400 * 1024 * 1024;
                    // The int cast cannot overflow because the result is never above 400 MiB
                    // (419,430,400 bytes).
                    imageLoader = new ImageLoaderImpl(AndroidUtils.resolveContext(context), config, 3, (int) clampCacheSize(maxImageCacheSize, minImageCacheSize));
                }
            }
        }

        return imageLoader;
    }

    /**
     * Returns the cache size in bytes, bounded to the range [min, max]. Example: if the external
     * directory has 50 MiB free, the result is max(min(50, 400), 80) = 80 MiB. If storage is not
     * mounted or the measuring throws, freeSpace stays Long.MAX_VALUE and the result is max.
     */
    private static long clampCacheSize(long max, long min)
    {
        long freeSpace = Long.MAX_VALUE;
        if (CacheUtils.isExternalStorageMounted())
        {
            try
            {
                freeSpace = ImageFileUtils.getAvailableBytes(Environment.getExternalStorageDirectory());
            }
            catch (Throwable th)
            {
                th.printStackTrace();
            }
        }

        return Math.max(Math.min(freeSpace, max), min);
    }
}
