package com.allaren.image.request;

import com.allaren.image.core.DisplayOptions;

/**
 * An ImageView that keeps its own display options, listener and the last display, so it can be
 * displayed again the same way.
 */
public interface ImageTarget {

    DisplayOptions getOptions();

    DisplayListener getDisplayListener();

    DisplayCache getDisplayCache();

    void setDisplayCache(DisplayCache displayCache);
}
