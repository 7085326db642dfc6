/*
 * Computes the display rectangle for a media thumbnail from its pixel size. Where the branches
 * allow, it scales so the short side is at least min_size and the long side at most max_size, then
 * caps each side at max_size. The result is kept in dstRect and read through getDstRect. The
 * MediaBean constructor passes SCREEN_SCALE as the maximum and THUMBNAIL_SIZE as the minimum.
 */
package com.allaren.alchemy.component.image;

import android.graphics.Rect;

import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;

/**
 * 图片尺寸参数
 */

public class ImageSizeParams {

    public static final float THUMBNAIL_SIZE = AndroidUtils.dpToPx(100);
    public static final float SCREEN_SCALE = THUMBNAIL_SIZE / UiUtils.getContentRatio();

    private float scale = 1;
    private Rect dstRect;

    public ImageSizeParams(int width, int height, float max_size, float min_size) {
        if (width == 0 || height == 0) {
            // An unknown size gives a square. Its side is SCREEN_SCALE + THUMBNAIL_SIZE cast to
            // int and then halved with integer division.
            this.dstRect = new Rect(0, 0, (int) (SCREEN_SCALE + THUMBNAIL_SIZE) / 2, (int) (SCREEN_SCALE + THUMBNAIL_SIZE) / 2);
            return;
        }

        scale = 1f;
        if (width >= height) {   //宽图
            if (height < min_size) {
                scale = min_size / height;
            } else {
                if (width > max_size) {
                    // Taking the larger factor keeps the height from falling below min_size. With
                    // min 300 and max 600, 2000x500 gives max(0.3, 0.6) = 0.6, so 1200x300, and
                    // the width is then cut to 600 below.
                    scale = Math.max(max_size / width, min_size / height);
                } else if (height > max_size) {
                    scale = max_size / height;
                }
            }
        } else {  //竖图
            if (width < min_size) {
                scale = min_size / width;
            } else {
                if (height > max_size) {
                    scale = Math.max(max_size / height, min_size / width);
                } else if (width > max_size) {
                    scale = max_size / width;
                }
            }
        }

        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        // When no scaling was needed, each side is instead divided by 3.375 and converted from dp
        // to px.
        if (scale == 1) {
            newWidth = AndroidUtils.dpToPx(width / 3.375f);
            newHeight = AndroidUtils.dpToPx(height / 3.375f);
        }

        // Each side is capped on its own, which can change the aspect ratio.
        if (newWidth > max_size) {
            newWidth = (int) max_size;
        }

        if (newHeight > max_size) {
            newHeight = (int) max_size;
        }


        this.dstRect = new Rect(0, 0, newWidth, newHeight);
    }

    public ImageSizeParams(MediaBean media) {
        this(media.getWidth(), media.getHeight(), SCREEN_SCALE, THUMBNAIL_SIZE);
    }

    public Rect getDstRect() {
        return dstRect;
    }

    @Override
    public String toString() {
        return "ImageSizeParams{" +
                "scale=" + scale +
                ", dstRect=" + dstRect +
                '}';
    }
}
