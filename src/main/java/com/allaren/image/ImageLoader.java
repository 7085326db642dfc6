package com.allaren.image;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.widget.ImageView;

import com.allaren.image.core.DisplayOptions;
import com.allaren.image.request.LoadListener;
import com.allaren.image.request.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the image loader, one per process: display(uri, view) shows an image in a view,
 * load(uri, listener) hands back the bitmap. uri may be http(s), file (or an absolute path),
 * content or android.resource, or one an interceptor accepts.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;
    private static final Map<Enum<?>, DisplayOptions> namedOptions = new HashMap<>();

    private final ImageConfiguration configuration;

    private ImageLoader(Context context) {
        configuration = new ImageConfiguration(context);
    }

    public static ImageLoader with(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public ImageConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Registers an option set under a name; views take a copy with setOptionsByName.
     */
    public static void putOptions(Enum<?> name, DisplayOptions options) {
        synchronized (namedOptions) {
            namedOptions.put(name, options);
        }
    }

    public static DisplayOptions getOptions(Enum<?> name) {
        synchronized (namedOptions) {
            return namedOptions.get(name);
        }
    }

    public RequestBuilder display(String uri, ImageView view) {
        return new RequestBuilder(configuration, uri, view, null);
    }

    public RequestBuilder load(String uri, LoadListener listener) {
        return new RequestBuilder(configuration, uri, null, listener);
    }

    public void onLowMemory() {
        configuration.getMemoryCache().evictAll();
    }

    /**
     * Drops all bitmaps when the app goes to the background or memory is low, half of them when
     * memory runs moderately short while in use.
     */
    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            configuration.getMemoryCache().evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            configuration.getMemoryCache().trimToSize(configuration.getMemoryCache().size() / 2);
        }
    }
}
