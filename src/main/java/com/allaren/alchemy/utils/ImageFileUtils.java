package com.allaren.alchemy.utils;

import android.os.StatFs;

import com.allaren.common.image.ImageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image file helpers: the format from the file's first bytes, and the free space for caches.
 */
public class ImageFileUtils {

    /**
     * The format by its signature, or null when it is none of ImageType.
     */
    public static ImageType getImageType(File file) throws IOException {
        byte[] head = new byte[4];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(head);
        }
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return ImageType.JPG;
        } else if (read >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        } else if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ImageType.GIF;
        }
        return null;
    }

    /**
     * False also when the file cannot be read.
     */
    public static boolean isGif(File file) {
        try {
            return getImageType(file) == ImageType.GIF;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Bytes free on the file system that holds dir, which bounds the image disk cache size.
     */
    public static long getAvailableBytes(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBytes();
    }
}
