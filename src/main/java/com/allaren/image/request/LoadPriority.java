package com.allaren.image.request;

/**
 * Order in which queued requests are run: higher first, and among equals the earlier one.
 */
public enum LoadPriority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
