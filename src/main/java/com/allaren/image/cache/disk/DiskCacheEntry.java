/*
 * Pairs a cache key with the file that holds its bytes. newInputStream opens a new stream on every
 * call, which the caller must close. delete removes the file and returns File.delete's result.
 */
package com.allaren.image.cache.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One cached file.
 */
public class DiskCacheEntry {

    private final String key;
    private final File file;

    public DiskCacheEntry(String key, File file) {
        this.key = key;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public InputStream newInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public boolean delete() {
        return file.delete();
    }
}
