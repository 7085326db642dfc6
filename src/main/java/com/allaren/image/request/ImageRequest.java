package com.allaren.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.allaren.image.ImageConfiguration;
import com.allaren.image.cache.DiskCache;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.core.DisplayOptions;
import com.allaren.image.core.TaskExecutor;
import com.allaren.image.decode.DecodeStrategy;
import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.display.DefaultDisplayer;
import com.allaren.image.display.ImageDisplayer;
import com.allaren.image.drawable.BitmapDrawableWrapper;
import com.allaren.image.drawable.BitmapRefDrawable;
import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.option.ImageOptions;
import com.allaren.image.state.StateImage;
import com.allaren.image.util.ImageLoadException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One running display or load: finds the image in the memory cache, or on a worker thread reads
 * it from the disk cache, downloads it (retrying as configured), or opens the local file or
 * content uri; decodes it sampled to the target size, applies resize and processor, caches it and
 * delivers it on the main thread.
 */
public class ImageRequest {

    private static final ImageDisplayer DEFAULT_DISPLAYER = new DefaultDisplayer();

    private final ImageConfiguration configuration;
    private final Context context;
    private final String uri;
    private final ImageView view;
    private final DisplayListener displayListener;
    private final LoadListener loadListener;
    private final ImageOptions options;
    private final String memoryKey;
    private volatile LoadPriority priority;
    private volatile boolean canceled;
    private volatile boolean finished;

    private final TaskExecutor.Task task = new TaskExecutor.Task() {
        @Override
        protected int getPriorityValue() {
            return priority.ordinal();
        }

        @Override
        public void run() {
            runInBackground();
        }
    };

    public ImageRequest(RequestBuilder builder) {
        configuration = builder.configuration;
        context = configuration.getContext();
        uri = builder.uri;
        view = builder.view;
        displayListener = builder.displayListener;
        loadListener = builder.loadListener;
        options = builder.options;
        priority = builder.priority;
        memoryKey = uri + "#" + options.makeKey();
    }

    public String getUri() {
        return uri;
    }

    public ImageOptions getOptions() {
        return options;
    }

    /**
     * Whether a GIF is decoded as an animation; frames are not played here, so only the first
     * frame is decoded either way.
     */
    protected boolean isAnimatable() {
        return options.isDecodeGifImage();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Changes where the request stands in the queue while it waits.
     */
    public void setPriority(LoadPriority priority) {
        if (priority != null && priority != this.priority) {
            this.priority = priority;
            configuration.getExecutor().reorder(task);
        }
    }

    /**
     * Stops the request unless it already finished; the listener hears onCanceled. Returns whether
     * it was cancelled now.
     */
    public boolean cancel(CancelCause cause) {
        if (finished || canceled) {
            return false;
        }
        canceled = true;
        configuration.getExecutor().remove(task);
        RequestListener listener = listener();
        if (listener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onCanceled(cause);
            } else {
                configuration.getExecutor().postToMain(() -> listener.onCanceled(cause));
            }
        }
        return true;
    }

    private RequestListener listener() {
        return view != null ? displayListener : loadListener;
    }

    private DisplayOptions displayOptions() {
        return options instanceof DisplayOptions ? (DisplayOptions) options : null;
    }

    private Drawable stateDrawable(StateImage stateImage) {
        return stateImage == null ? null : stateImage.getDrawable(context, view instanceof ImageTarget ? (ImageTarget) view : null, displayOptions());
    }

    ImageRequest start() {
        if (view != null) {
            // a request still running for this view is replaced by this one
            Drawable current = view.getDrawable();
            if (current instanceof LoadingDrawable) {
                ImageRequest old = ((LoadingDrawable) current).getRequest();
                if (old != null && old != this) {
                    old.cancel(CancelCause.BE_REPLACED);
                }
            }
            if (view instanceof ImageTarget) {
                ((ImageTarget) view).setDisplayCache(new DisplayCache(uri, displayOptions()));
            }
        }

        RequestListener listener = listener();
        if (TextUtils.isEmpty(uri)) {
            finished = true;
            if (view != null) {
                DisplayOptions displayOptions = displayOptions();
                view.setImageDrawable(stateDrawable(displayOptions != null ? displayOptions.getEmptyImage() : null));
            }
            if (listener != null) {
                listener.onError(ErrorCause.URI_INVALID);
            }
            return null;
        }

        if (listener != null) {
            listener.onStarted();
        }

        if (options.isMemoryCacheEnabled()) {
            BitmapRefDrawable cached = configuration.getMemoryCache().get(memoryKey);
            if (cached != null && !cached.isRecycled()) {
                finished = true;
                deliver(cached, cached.getImageAttrs(), ImageFrom.MEMORY_CACHE);
                return null;
            }
        }

        if (view != null) {
            DisplayOptions displayOptions = displayOptions();
            view.setImageDrawable(new LoadingDrawable(stateDrawable(displayOptions != null ? displayOptions.getLoadingImage() : null), this));
        }
        configuration.getExecutor().execute(task);
        return this;
    }

    /**
     * Where the image data is: a file (the disk cache, a bridge file, a local file) or bytes.
     */
    private static final class Source {
        File file;
        byte[] bytes;
        Uri contentUri;
        Bitmap bitmap;
        ImageFrom from;

        InputStream open(Context context) throws IOException {
            if (file != null) {
                return new FileInputStream(file);
            } else if (bytes != null) {
                return new ByteArrayInputStream(bytes);
            }
            InputStream in = context.getContentResolver().openInputStream(contentUri);
            if (in == null) {
                throw new IOException("cannot open " + contentUri);
            }
            return in;
        }
    }

    private static final class Failure extends Exception {
        final ErrorCause cause;

        Failure(ErrorCause cause, Throwable t) {
            super(t);
            this.cause = cause;
        }
    }

    private void runInBackground() {
        if (canceled) {
            return;
        }
        try {
            Source source = resolve();
            if (canceled) {
                return;
            }
            BitmapRefDrawable result = decode(source);
            if (options.isMemoryCacheEnabled()) {
                configuration.getMemoryCache().put(memoryKey, result);
            }
            configuration.getExecutor().postToMain(() -> {
                if (!canceled) {
                    finished = true;
                    deliver(result, result.getImageAttrs(), source.from);
                }
            });
        } catch (Failure failure) {
            failure.printStackTrace();
            configuration.getExecutor().postToMain(() -> {
                if (!canceled) {
                    finished = true;
                    fail(failure.cause);
                }
            });
        }
    }

    private Source resolve() throws Failure {
        Source source = new Source();
        for (com.allaren.image.ImageConfiguration.Interceptor interceptor : configuration.getInterceptors()) {
            if (interceptor.accept(uri)) {
                try {
                    source.bitmap = interceptor.load(context, uri);
                } catch (Exception e) {
                    throw new Failure(ErrorCause.SOURCE_READ_FAIL, e);
                }
                if (source.bitmap == null) {
                    throw new Failure(ErrorCause.DECODE_FAIL, null);
                }
                source.from = ImageFrom.LOCAL;
                return source;
            }
        }

        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme() != null ? parsed.getScheme().toLowerCase() : "";
        if (scheme.equals("http") || scheme.equals("https")) {
            download(source);
        } else if (scheme.equals("file") || uri.startsWith("/")) {
            source.file = new File(scheme.equals("file") ? parsed.getPath() : uri);
            if (!source.file.isFile()) {
                throw new Failure(ErrorCause.SOURCE_READ_FAIL, new IOException("no file " + source.file));
            }
            source.from = ImageFrom.LOCAL;
        } else if (scheme.equals("content") || scheme.equals("android.resource")) {
            source.contentUri = parsed;
            source.from = ImageFrom.LOCAL;
        } else {
            throw new Failure(ErrorCause.URI_INVALID, new IOException("unknown uri " + uri));
        }
        return source;
    }

    private void download(Source source) throws Failure {
        DiskCache diskCache = options.isDiskCacheEnabled() ? configuration.getDiskCache() : null;
        ReentrantLock lock = diskCache != null ? diskCache.getEditLock(uri) : null;
        if (lock != null) {
            lock.lock();
        }
        try {
            if (diskCache != null) {
                DiskCacheEntry entry = diskCache.get(uri);
                if (entry != null) {
                    source.file = entry.getFile();
                    source.from = ImageFrom.DISK_CACHE;
                    return;
                }
            }

            ImageConfiguration.RetryConfig retry = configuration.getRetryConfig();
            for (int attempt = 0; ; attempt++) {
                if (canceled) {
                    throw new Failure(ErrorCause.DOWNLOAD_FAIL, null);
                }
                try {
                    fetch(retry.getUrl(uri, attempt), attempt, diskCache, source);
                    source.from = ImageFrom.NETWORK;
                    return;
                } catch (Exception e) {
                    if (attempt >= retry.getRetryCount() || !configuration.getErrorChecker().check(e)) {
                        throw new Failure(ErrorCause.DOWNLOAD_FAIL, e);
                    }
                }
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private void fetch(String url, int attempt, DiskCache diskCache, Source source) throws IOException, ImageLoadException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = configuration.getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new ImageLoadException("HTTP " + response.code() + " " + url, response.code());
            }
            if (diskCache == null) {
                source.bytes = body.bytes();
                return;
            }
            File bridgeFile = configuration.getBridgeFileProvider() != null
                    ? configuration.getBridgeFileProvider().obtainBridgeFile(uri, attempt) : null;
            if (bridgeFile != null) {
                File parent = bridgeFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(bridgeFile)) {
                    copy(in, out);
                }
                configuration.getBridgeFileProvider().complete(bridgeFile, uri);
            } else {
                DiskCache.Editor editor = diskCache.edit(uri);
                if (editor == null) {
                    source.bytes = body.bytes();
                    return;
                }
                try (InputStream in = body.byteStream(); OutputStream out = editor.newOutputStream()) {
                    copy(in, out);
                } catch (IOException e) {
                    editor.abort();
                    throw e;
                }
                editor.commit();
            }
            DiskCacheEntry entry = diskCache.get(uri);
            if (entry == null) {
                throw new IOException("not cached after download " + url);
            }
            source.file = entry.getFile();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The size to decode to: the resize, else the max size, else the view's size, else the screen.
     */
    private int[] targetSize() {
        if (options.getResizeWidth() > 0 && options.getResizeHeight() > 0) {
            return new int[]{options.getResizeWidth(), options.getResizeHeight()};
        }
        if (options.getMaxWidth() > 0 && options.getMaxHeight() > 0) {
            return new int[]{options.getMaxWidth(), options.getMaxHeight()};
        }
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private BitmapRefDrawable decode(Source source) throws Failure {
        DecodeStrategy strategy = configuration.getDecodeStrategy();
        int[] target = targetSize();
        Bitmap bitmap;
        ImageAttrs attrs;
        try {
            if (source.bitmap != null) {
                bitmap = source.bitmap;
                attrs = new ImageAttrs(uri, bitmap.getWidth(), bitmap.getHeight(), null, ExifInterface.ORIENTATION_UNDEFINED);
            } else {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = source.open(context)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    throw new Failure(ErrorCause.DECODE_FAIL, new IOException("not an image: " + uri));
                }
                int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                if (options.isCorrectImageOrientation()) {
                    try (InputStream in = source.open(context)) {
                        orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (Exception ignored) {
                        // not every format carries EXIF
                    }
                }
                attrs = new ImageAttrs(uri, bounds.outWidth, bounds.outHeight, bounds.outMimeType, orientation);

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = strategy.calculateSampleSize(bounds.outWidth, bounds.outHeight,
                        target[0], target[1], !options.isHighQuality());
                decodeOptions.inPreferredConfig = options.getBitmapConfig() != null ? options.getBitmapConfig() : Bitmap.Config.ARGB_8888;
                try (InputStream in = source.open(context)) {
                    bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
                }
                if (bitmap == null) {
                    throw new Failure(ErrorCause.DECODE_FAIL, new IOException("cannot decode " + uri));
                }
                bitmap = rotate(bitmap, orientation);
            }
        } catch (IOException e) {
            throw new Failure(ErrorCause.SOURCE_READ_FAIL, e);
        }

        if (options.getResizeWidth() > 0 && options.getResizeHeight() > 0) {
            bitmap = resize(bitmap, options.getResizeWidth(), options.getResizeHeight(),
                    options.isThumbnailMode() && strategy.isRatioMismatch(bitmap.getWidth(), bitmap.getHeight(), target[0], target[1]));
        }
        if (options.getImageProcessor() != null) {
            bitmap = options.getImageProcessor().process(bitmap);
        }
        return new BitmapRefDrawable(context.getResources(), bitmap, attrs);
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales to exactly width×height. In crop mode the centre matching the ratio is kept, otherwise
     * the whole image is fitted inside and the size follows the image's ratio.
     */
    private static Bitmap resize(Bitmap bitmap, int width, int height, boolean crop) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (!crop) {
            float scale = Math.min(width / (float) w, height / (float) h);
            int outW = Math.max(1, Math.round(w * scale)), outH = Math.max(1, Math.round(h * scale));
            return outW == w && outH == h ? bitmap : Bitmap.createScaledBitmap(bitmap, outW, outH, true);
        }
        float scale = Math.max(width / (float) w, height / (float) h);
        int srcW = Math.min(w, Math.round(width / scale)), srcH = Math.min(h, Math.round(height / scale));
        Matrix matrix = new Matrix();
        matrix.setScale(width / (float) srcW, height / (float) srcH);
        return Bitmap.createBitmap(bitmap, (w - srcW) / 2, (h - srcH) / 2, srcW, srcH, matrix, true);
    }

    private void deliver(BitmapRefDrawable result, ImageAttrs attrs, ImageFrom from) {
        if (view == null) {
            if (loadListener != null) {
                loadListener.onCompleted(new LoadResult(result.getBitmap(), options.isMemoryCacheEnabled() ? result : null, attrs, from));
            }
            return;
        }
        DisplayOptions displayOptions = displayOptions();
        Drawable drawable = displayOptions != null && displayOptions.getImageShaper() != null
                ? new BitmapDrawableWrapper(result, displayOptions.getImageShaper()) : result;
        ImageDisplayer displayer = displayOptions != null && displayOptions.getDisplayer() != null
                ? displayOptions.getDisplayer() : DEFAULT_DISPLAYER;
        if (from == ImageFrom.MEMORY_CACHE && !displayer.isAlwaysUse()) {
            displayer = DEFAULT_DISPLAYER;
        }
        displayer.display(view, drawable);
        if (displayListener != null) {
            displayListener.onCompleted(drawable, from, attrs);
        }
    }

    private void fail(ErrorCause cause) {
        if (view != null) {
            DisplayOptions displayOptions = displayOptions();
            view.setImageDrawable(stateDrawable(displayOptions != null ? displayOptions.getErrorImage() : null));
        }
        RequestListener listener = listener();
        if (listener != null) {
            listener.onError(cause);
        }
    }
}
