package com.allaren.image.util;

import android.os.StatFs;

import java.io.File;

/**
 * File helpers of the image loader.
 */
public class ImageFileUtils {

    /**
     * Bytes free on the file system that holds dir, which bounds the disk cache size.
     */
    public static long getDirSize(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBytes();
    }
}
