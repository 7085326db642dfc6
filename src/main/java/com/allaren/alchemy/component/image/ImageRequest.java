/*
 * Builds the URL to fetch for one image, rewriting server image URLs so they ask for a resized,
 * cropped or lower-quality variant. Callers chain the setters and then call buildUrl. buildUrl
 * picks the resize size and quality, sometimes after probing the loader's disk cache. It then
 * hands them to buildSizedUrl, which chooses between StringUtils' quality-only, cropped and
 * thumbnail URL forms.
 */
package com.allaren.alchemy.component.image;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.allaren.alchemy.App;
import com.allaren.alchemy.settings.FeatureSwitches;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.image.ImageLoader;

/**
 * 图片请求
 */

public class ImageRequest {

    /**
     * Screen dimensions clamped to 1440. A 1080x2340 screen gives a width cap of 1080 and a height
     * cap of 1440, which become the default resize size.
     */
    public static final int MAX_WIDTH_LIMIT = Math.min(UiUtils.getScreenWidth(), 1000);
    public static final int SCREEN_WIDTH_CAP = Math.max(0, Math.min(UiUtils.getScreenWidth(), 1440));
    public static final int SCREEN_HEIGHT_CAP = Math.max(0, Math.min(UiUtils.getScreenHeight(), 1440));

    private String url;
    private int resizeWidth = SCREEN_WIDTH_CAP;
    private int resizeHeight = SCREEN_HEIGHT_CAP;
    /**
     * Size of the source image. It stays 0 until setTargetSize is called, and 0 switches off the
     * size comparisons in buildSizedUrl.
     */
    private int targetWidth;
    private int targetHeight;
    private boolean skipCacheCheck = false;
    /**
     * Only 0 or 2 is ever stored, through setTransformMode.
     */
    private int transformMode = 0;
    private boolean skipUrlRewrite = false;
    private boolean original;

    public ImageRequest(@NonNull String url) {
        this.url = url;
    }

    private static int clampTo1000(int size) {
        return size >= 1000 ? 1000 : size;
    }

    private String buildSizedUrl(int resizeWidth, int resizeHeight, int quality) {
        int targetWidth = getTargetWidth();
        int targetHeight = getTargetHeight();

        String newUrl;
        // A resize size of 0 or below means no resizing, only the quality parameter.
        if (resizeWidth <= 0 || resizeHeight <= 0) {
            newUrl = StringUtils.appendQuality(url, quality);
        } else {
            boolean enableTransform = transformMode > 0;
            // Here the requested size already covers the image in at least one dimension, so no
            // resize is asked for. Resize 1080x1440 with target 800x600 gets only the quality
            // parameter, unless original or transform is set.
            if (((resizeWidth >= targetWidth && targetWidth > 0) || (resizeHeight >= targetHeight && targetHeight > 0))
                    && !original
                    && !enableTransform) {
                newUrl = StringUtils.appendQuality(url, quality);
            } else {
                // With transform on, only targets under 5000x5000 pixels in area take the cropped
                // or flagged-thumbnail forms. Larger targets fall through to the plain thumbnail
                // form.
                if (enableTransform && targetWidth * targetHeight < 5000 * 5000) {
                    // Because transformMode is 2 inside this branch, the test reduces to: an image
                    // that is not long gets a cropped URL, and a long image gets a thumbnail with
                    // the flag set to true.
                    if ((transformMode != 2 && transformMode != 3)
                            || !isLongImage(targetWidth, targetHeight) && transformMode != 3) {
                        newUrl = StringUtils.buildCroppedUrl(url, resizeWidth, resizeHeight, targetWidth, targetHeight, quality);
                    } else {
                        newUrl = StringUtils.buildThumbnailUrl(url, resizeWidth, resizeHeight, quality, true);
                    }
                } else {
                    newUrl = StringUtils.buildThumbnailUrl(url, resizeWidth, resizeHeight, quality, false);
                }
            }
        }

        return newUrl;
    }

    public static boolean isLongImage(int imageWidth, int imageHeight) {
        // Both sides must be positive, so unknown sizes never count as long. 400x1001 gives 2.5025
        // and is long; 400x1000 is not.
        return imageWidth > 0 && imageHeight > 0 && imageHeight / (float) imageWidth > 2.5f;
    }

    private int getResizeWidth() {
        return resizeWidth;
    }

    private int getResizeHeight() {
        return resizeHeight;
    }

    private int getTargetWidth() {
        return targetWidth;
    }

    private int getTargetHeight() {
        return targetHeight;
    }

    public ImageRequest setOriginal(boolean original) {
        this.original = original;
        return this;
    }

    public String buildUrl() {
        // A null URL gives "". Non-http URLs, or skipUrlRewrite, return the URL unchanged; the
        // prefix check ignores case and also admits https.
        if (url == null) {
            return "";
        } else if (skipUrlRewrite || !url.toLowerCase().startsWith("http")) {
            return url;
        }

        int width = getResizeWidth();
        int height = getResizeHeight();
        int quality = 81;

        // On mobile data with the switch on, a disk cache probe decides the quality. If the
        // quality-81 URL is already on disk it is reused. Otherwise the request drops to quality
        // 51 and at most 1000 per side, so 1080x1440 becomes 1000x1000.
        if (!skipCacheCheck && FeatureSwitches.lowQualityImageEnabled
                && width > 200 && height > 200
                && NetworkMonitor.getInstance().isMobile()) {
            String newUrl = buildSizedUrl(width, height, quality);

            if (ImageLoader.with(App.appContext)
                    .getConfiguration()
                    .getDiskCache()
                    .get(newUrl) == null) { // 不命中缓存，切图质量压缩
                width = clampTo1000(width);
                height = clampTo1000(height);
                quality = 51;
            }
        }

        return buildSizedUrl(width, height, quality);
    }

    /**
     * These values go into the server URL; values of 0 or below make buildSizedUrl append only the
     * quality.
     */
    public ImageRequest setResizeSize(@IntRange(from = 1) int resizeWidth, @IntRange(from = 1) int resizeHeight) {
        this.resizeWidth = resizeWidth;
        this.resizeHeight = resizeHeight;
        return this;
    }

    public ImageRequest setTransformMode(boolean enable) {
        this.transformMode = enable ? 2 : 0;
        return this;
    }

    public ImageRequest setTargetSize(@IntRange(from = 1) int targetWidth, @IntRange(from = 1) int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    public ImageRequest setSkipUrlRewrite(boolean skipUrlRewrite) {
        this.skipUrlRewrite = skipUrlRewrite;
        return this;
    }

    public ImageRequest setSkipCacheCheck(boolean skipCacheCheck) {
        this.skipCacheCheck = skipCacheCheck;
        return this;
    }

}
