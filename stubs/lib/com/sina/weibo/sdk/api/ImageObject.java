/*
 * Stand-in for com.sina.weibo.sdk.api.ImageObject of the Weibo SDK 3.x (a vendor jar, not served; 4.x and later dropped
 * IWeiboShareAPI). An image to share, either as JPEG bytes
 * (at most 2 MB) or as the path of a readable file (at most 10 MB).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject extends BaseMediaObject {

    private static final int MAX_DATA_SIZE = 2 * 1024 * 1024;
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

    public byte[] imageData;
    public String imagePath;

    /** Stores the bitmap as JPEG bytes at quality 85. */
    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    @Override
    public boolean checkArgs() {
        if (imageData != null) {
            return imageData.length > 0 && imageData.length <= MAX_DATA_SIZE;
        }
        if (imagePath != null) {
            File file = new File(imagePath);
            return file.isFile() && file.canRead() && file.length() > 0 && file.length() <= MAX_FILE_SIZE;
        }
        return false;
    }
}
