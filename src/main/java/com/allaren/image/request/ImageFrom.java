package com.allaren.image.request;

/**
 * Where a shown or loaded image came from.
 */
public enum ImageFrom {
    NETWORK, DISK_CACHE, MEMORY_CACHE, LOCAL
}
