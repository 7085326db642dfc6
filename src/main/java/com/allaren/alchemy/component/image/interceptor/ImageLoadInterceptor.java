/*
 * Marks a video path with a private prefix so the image loader hands it to this interceptor. The
 * interceptor strips the prefix and asks the platform for a small frame of the video, which is
 * shown in place of a picture.
 */
package com.allaren.alchemy.component.image.interceptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.allaren.image.ImageConfiguration;

import java.io.IOException;

/**
 * Lets the image loader show a video by its thumbnail: album covers of videos are displayed
 * through wrapVideoUri(path).
 */
public class ImageLoadInterceptor implements ImageConfiguration.Interceptor {

    private static final String VIDEO_SCHEME = "video.thumbnail://";

    public static String wrapVideoUri(String path) {
        return VIDEO_SCHEME + path;
    }

    @Override
    public boolean accept(String uri) {
        // A null uri is declined instead of failing, and only the prefix decides.
        return uri != null && uri.startsWith(VIDEO_SCHEME);
    }

    @Override
    public Bitmap load(Context context, String uri) throws IOException {
        String path = uri.substring(VIDEO_SCHEME.length());
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // createVideoThumbnail gives null for a file it cannot decode; throwing makes it a failed
        // load.
        if (thumbnail == null) {
            throw new IOException("no thumbnail for video " + path);
        }
        return thumbnail;
    }
}
