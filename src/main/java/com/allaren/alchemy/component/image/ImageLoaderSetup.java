/*
 * Configures the app's shared image loader and registers the named display styles it uses.
 * initLoader takes the configuration from ImageLoader.with(context) and fills it in: disk cache,
 * error checking, one retry with a rewritten URL, a thread pool, an interceptor, a temporary
 * download file policy and a decode strategy. configureStyles then stores one DisplayOptions per
 * ImageStyle through ImageLoader.putOptions. The static placeholders and displayers are built
 * once, when the class loads, and several styles share them. They read App.appContext, so that
 * context must be set before this class is first touched.
 */
package com.allaren.alchemy.component.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.component.image.interceptor.ImageLoadInterceptor;
import com.allaren.alchemy.component.url.ImageUrlInfo;
import com.allaren.alchemy.component.url.ImageUrlParser;
import com.allaren.alchemy.data.ImageLoaderHolder;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.image.ImageConfiguration;
import com.allaren.image.ImageLoader;
import com.allaren.image.core.DisplayOptions;
import com.allaren.image.core.TaskExecutor;
import com.allaren.image.decode.DecodeStrategy;
import com.allaren.image.display.DefaultDisplayer;
import com.allaren.image.display.FadeInDisplayer;
import com.allaren.image.display.ImageDisplayer;
import com.allaren.image.display.TransitionDisplayer;
import com.allaren.image.download.BridgeFileProvider;
import com.allaren.image.download.DownloadErrorChecker;
import com.allaren.image.placeholder.ColorPlaceholder;
import com.allaren.image.placeholder.PlaceholderWrapper;
import com.allaren.image.process.BlurProcessor;
import com.allaren.image.shape.CircleShaper;
import com.allaren.image.shape.RoundRectShaper;
import com.allaren.image.util.ImageLoadException;

import java.io.File;

public class ImageLoaderSetup {

    /**
     * Resolved from App.appContext when the class initializes. The same instance serves as the
     * loading, empty and error image in several styles below.
     */
    public static final ColorPlaceholder grayPlaceholder = new ColorPlaceholder(App.appContext.getResources().getColor(R.color.gray));
    public static final PlaceholderWrapper placeholderDrawable = new PlaceholderWrapper(grayPlaceholder);

    /**
     * Displayer instances shared between styles. Styles that pass noTransition show the bitmap
     * through DefaultDisplayer.
     */
    public static final ImageDisplayer noTransition = new DefaultDisplayer();
    public static final ImageDisplayer crossFade = new TransitionDisplayer(350, false);
    public static final ImageDisplayer fadeIn = new FadeInDisplayer(350);

    public static void prepare() {
        // totally empty method
    }

    /**
     * Every step below writes into the single configuration object fetched here from
     * ImageLoader.with(context).
     */
    public void initLoader(Context context) {
        prepare();

        ImageConfiguration configuration = ImageLoader.with(context).getConfiguration();
        configuration.setDiskCache(ImageLoaderHolder.getImageLoader(context));
        // set default error checker
        configuration.setErrorChecker(new DownloadErrorChecker() {
            @Override
            public boolean check(Throwable t) {
                // A failure counts as an error when the library's own check says so, or when it is
                // an ImageLoadException.
                return super.check(t) || t instanceof ImageLoadException;
            }
        });

        // set retry strategy
        configuration.getRetryConfig().setRetryCount(1);
        // A retry adds a marker query parameter, so the retried URL differs from the first one.
        // For retry 1, "a.jpg" becomes "a.jpg?retryCount=1" and "a.jpg?w=1" becomes
        // "a.jpg?w=1&retryCount=1".
        configuration.getRetryConfig().setUrlRewriter((originUrl, retryTimes) -> {
            if (originUrl.contains("?")) {
                return originUrl + "&retryCount=" + retryTimes;
            } else {
                return originUrl + "?retryCount=" + retryTimes;
            }
        });

        // set thread pool params
        int coreCount = Math.max(3, Runtime.getRuntime().availableProcessors() / 2);
        // With 8 processors coreCount is 4, so the executor gets 4 and 6. With 4 processors, 4/2 =
        // 2 is raised to the floor of 3, giving 3 and 5.
        configuration.setExecutor(new TaskExecutor(coreCount, coreCount + 2));

        // set load interceptor
        configuration.getInterceptors().add(new ImageLoadInterceptor());

        // set bridge cache dir provider
        configuration.setBridgeFileProvider(new BridgeFileProvider() {
            @Override
            protected File getBridgeFile(String originUrl, int retryTimes) {
                // A temporary file is offered only on the first attempt and only for URLs that
                // StringUtils.isAppHostUrl accepts. Retries and other hosts get null.
                if (retryTimes == 0 && StringUtils.isAppHostUrl(originUrl)) {
                    // Flag 4 parses only the _s<digits>_ scale token, so width, height, color and
                    // density stay 0 in info.
                    ImageUrlInfo info = ImageUrlParser.parse(originUrl, 4);

                    // A URL without a scale token leaves scale at 0. That fails the > 0 test
                    // below, so the URL falls through to getting a temporary file.
                    float scaleInKb = info.getScale() / 1024.0f;
                    // Small jpg images skip the temporary file. Scale 409600 gives 400 and returns
                    // null. Scale 768000 gives 750 and returns null only if "=C" occurs after
                    // index 5 of the URL. Scale 1228800 gives 1200 and always gets a file.
                    if (scaleInKb > 0
                            && TextUtils.equals("jpg", info.getExtension())
                            && (scaleInKb < 500 || (scaleInKb < 1000 && originUrl.lastIndexOf("=C") > 5))) {
                        return null;
                    }

                    // The name is a hash of the prefixed URL, so the same URL always maps to the
                    // same file under CacheUtils.getTempDir.
                    return new File(CacheUtils.getTempDir(App.appContext), CacheUtils.toHashKey("bridgeFile:" + originUrl) + ".imageDownload");
                }

                return null;
            }

            @Override
            protected void onComplete(File tempCacheFile, String mainCacheKey) {
                // The base handling runs first, while the temporary file still exists, and the
                // file is deleted afterwards. Any exception from the delete is only printed.
                super.onComplete(tempCacheFile, mainCacheKey);

                try {
                    tempCacheFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // set longbitmap render regulator
        configuration.setDecodeStrategy(new DecodeStrategy() {
            @Override
            public boolean isLongImage(int imageWidth, int imageHeight) {
                // Height must exceed 2.5 times the width: 400x1001 is long, 400x1000 is not.
                return imageHeight > imageWidth * 2.5;
            }

            @Override
            public boolean isLargeImage(int imageWidth, int imageHeight) {
                // Every image is reported as not large, whatever its size.
                return false;
            }

            @Override
            public boolean isRatioMismatch(int imageWidth, int imageHeight, int requestWidth, int requestHeight) {
                boolean enable = false;

                // When the request is larger than the image in both dimensions, the answer is
                // false without comparing ratios.
                if (requestWidth > imageWidth && requestHeight > imageHeight) {
                    return enable;
                }

                float rImage = imageWidth / (float) imageHeight;
                float rRequest = requestWidth / (float) requestHeight;

                // A mismatch means one aspect ratio is more than 2.5 times the other. Image
                // 1000x400 (2.5) against request 200x400 (0.5) gives 2.5 > 1.25, so true. Image
                // 400x300 (1.33) against request 300x200 (1.5) gives 1.5 > 3.33, so false.
                float max = Math.max(rImage, rRequest);
                float min = Math.min(rImage, rRequest);

                if (max > 2.5f * min) {
                    enable = true;
                }

                return enable;
            }

            @Override
            public int calculateSampleSize(int imageWidth, int imageHeight, int requestWidth, int requestHeight, boolean progressive) {
                // Sample size is left entirely to the base DecodeStrategy.
                return super.calculateSampleSize(imageWidth, imageHeight, requestWidth, requestHeight, progressive);
            }
        });
    }

    /**
     * Registers one DisplayOptions per ImageStyle key; the styles differ in shaper, processor,
     * placeholder, displayer and caching. For example, ROUND_MINI_RECT sets no displayer, RECT
     * does not set disk caching, and RECT_BLUR does not set high quality.
     */
    public void configureStyles() {
        // The blur processor applies on top of the same shape, placeholders and caching as
        // TOP_ROUND_RECT.
        ImageLoader.putOptions(ImageStyle.TOP_ROUND_RECT_BLUR, new DisplayOptions()
                .setProcessor(BlurProcessor.create())
                .setLoadingImage(grayPlaceholder).setEmptyImage(grayPlaceholder).setErrorImage(grayPlaceholder)
                .setShaper(new RoundRectShaper(AndroidUtils.dpToPx(6f), AndroidUtils.dpToPx(6f), 0, 0))
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setDisplayer(noTransition)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setHighQuality(true)
                .setThumbnailMode(true));
        ImageLoader.putOptions(ImageStyle.TOP_ROUND_RECT, new DisplayOptions()
                .setLoadingImage(grayPlaceholder).setEmptyImage(grayPlaceholder).setErrorImage(grayPlaceholder)
                .setShaper(new RoundRectShaper(AndroidUtils.dpToPx(6f), AndroidUtils.dpToPx(6f), 0, 0))
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setDisplayer(noTransition)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setHighQuality(true)
                .setThumbnailMode(true));
        ImageLoader.putOptions(ImageStyle.ROUND_RECT, new DisplayOptions()
                .setLoadingImage(R.drawable.shape_round_image_loading).setEmptyImage(R.drawable.shape_round_image_loading).setErrorImage(R.drawable.shape_round_image_loading)
                .setShaper(new RoundRectShaper(AndroidUtils.dpToPx(6f)))
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setDisplayer(noTransition)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setHighQuality(true)
                .setThumbnailMode(true));
        ImageLoader.putOptions(ImageStyle.ROUND_MINI_RECT, new DisplayOptions()
                .setLoadingImage(R.drawable.shape_round_mini_image_loading).setEmptyImage(R.drawable.shape_round_mini_image_loading).setErrorImage(R.drawable.shape_round_mini_image_loading)
                .setShaper(new RoundRectShaper(AndroidUtils.dpToPx(3f)))
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setHighQuality(true)
                .setThumbnailMode(true));
        ImageLoader.putOptions(ImageStyle.CIRCLE, new DisplayOptions()
                .setLoadingImage(R.drawable.shape_circle_loading).setEmptyImage(R.drawable.shape_circle_loading).setErrorImage(R.drawable.shape_circle_loading)
                .setEmptyImage(grayPlaceholder)
                .setShaper(new CircleShaper())
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setDisplayer(noTransition)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setHighQuality(true)
                .setThumbnailMode(true));
        ImageLoader.putOptions(ImageStyle.RECT, new DisplayOptions()
                .setLoadingImage(grayPlaceholder)
                .setEmptyImage(grayPlaceholder)
                .setErrorImage(grayPlaceholder)
                .setMemoryCacheEnabled(true)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setHighQuality(true)
                .setThumbnailMode(true));
        ImageLoader.putOptions(ImageStyle.RECT_BLUR, new DisplayOptions()
                .setProcessor(BlurProcessor.create())
                .setLoadingImage(grayPlaceholder)
                .setEmptyImage(grayPlaceholder)
                .setErrorImage(grayPlaceholder)
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setDisplayer(new TransitionDisplayer(300, true))
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .setThumbnailMode(true));
        // 默认背景模糊处理
        ImageLoader.putOptions(ImageStyle.WINDOW_BACKGROUND, new DisplayOptions()
                .setLoadingImage(new PlaceholderWrapper(new ColorPlaceholder(0xFF0E0E0E)))
                .setProcessor(BlurProcessor.create(0xE00E0E0E))
                .setMemoryCacheEnabled(true)
                .setDiskCacheEnabled(true)
                .setResize(UiUtils.getScreenWidth() / 4, UiUtils.getScreenHeight() / 4)
                .setDisplayer(new TransitionDisplayer(true))
                .setBitmapConfig(Bitmap.Config.ARGB_8888));
    }

}
