package com.allaren.image.request;

import com.allaren.image.core.DisplayOptions;

/**
 * The uri and options of the last display started on a view.
 */
public class DisplayCache {

    public final String uri;
    public final DisplayOptions options;

    public DisplayCache(String uri, DisplayOptions options) {
        this.uri = uri;
        this.options = options;
    }
}
