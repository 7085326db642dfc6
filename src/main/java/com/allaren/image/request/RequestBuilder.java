package com.allaren.image.request;

import android.widget.ImageView;

import com.allaren.image.ImageConfiguration;
import com.allaren.image.core.DisplayOptions;
import com.allaren.image.option.ImageOptions;

/**
 * Collects a request's uri, target, options and priority; commit starts it.
 */
public class RequestBuilder {

    final ImageConfiguration configuration;
    final String uri;
    final ImageView view;
    final LoadListener loadListener;
    DisplayListener displayListener;
    ImageOptions options;
    LoadPriority priority = LoadPriority.NORMAL;

    public RequestBuilder(ImageConfiguration configuration, String uri, ImageView view, LoadListener loadListener) {
        this.configuration = configuration;
        this.uri = uri;
        this.view = view;
        this.loadListener = loadListener;
        if (view instanceof ImageTarget) {
            ImageTarget target = (ImageTarget) view;
            options = target.getOptions();
            displayListener = target.getDisplayListener();
        }
    }

    /**
     * Replaces the options; a display uses the view's own options when none are given.
     */
    public RequestBuilder options(ImageOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    public RequestBuilder listener(DisplayListener listener) {
        this.displayListener = listener;
        return this;
    }

    public RequestBuilder priority(LoadPriority priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Starts the request. Returns null when there is nothing to wait for: the uri is empty (the
     * view shows the empty image) or the image was in the memory cache (shown at once).
     */
    public ImageRequest commit() {
        if (options == null) {
            options = view != null ? new DisplayOptions() : ImageOptions.defaultOptions();
        }
        return new ImageRequest(this).start();
    }
}
