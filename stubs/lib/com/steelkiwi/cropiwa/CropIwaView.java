/*
 * Stand-in for com.steelkiwi.cropiwa.CropIwaView of CropIwa 1.0.x (com.steelkiwi:cropiwa is not
 * served). Shows the image from a Uri under a fixed crop frame of the configured aspect ratio,
 * lets the user move and pinch-zoom the image (it always covers the frame), and on crop() cuts
 * the framed region out of the full-size image, scales it to the asked size, compresses it and
 * writes it to the destination Uri off the main thread, then reports on the main thread.
 */
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaImageViewConfig;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends View {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    /** The longest side of the copy of the image kept for display. */
    private static final int MAX_DISPLAY_SIDE = 2048;
    /** The crop frame takes this share of the view's width or height, whichever limits it. */
    private static final float FRAME_SHARE = 0.8f;

    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig(this::onConfigApplied);
    private final CropIwaImageViewConfig imageConfig = new CropIwaImageViewConfig(this::onConfigApplied);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;

    private CropSaveCompleteListener saveCompleteListener;
    private ErrorListener errorListener;

    private Uri imageUri;
    private Bitmap displayBitmap;
    private int sourceWidth;
    private int sourceHeight;
    /** View pixels per display-bitmap pixel, and the bitmap's top-left corner in the view. */
    private float scale;
    private float left;
    private float top;
    private boolean placed;
    private float lastX;
    private float lastY;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public CropIwaImageViewConfig configureImage() {
        return imageConfig;
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Loads the image (a reduced copy for display); a failure goes to the error listener. */
    public void setImageUri(Uri uri) {
        // This stub decodes the image on the calling thread, in two passes: bounds first, then a
        // sampled copy. CropIwa itself loads the image in the background.
        imageUri = uri;
        displayBitmap = null;
        placed = false;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(uri, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not an image: " + uri);
            }
            sourceWidth = bounds.outWidth;
            sourceHeight = bounds.outHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(Math.max(sourceWidth, sourceHeight), MAX_DISPLAY_SIDE);
            displayBitmap = decode(uri, options);
            if (displayBitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
        } catch (IOException | RuntimeException e) {
            reportError(e);
        }
        placeImage();
        invalidate();
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The largest power of two that keeps side / sample at least target. */
    private static int sampleSize(int side, int target) {
        int sample = 1;
        while (side / (sample * 2) >= target) {
            sample *= 2;
        }
        return sample;
    }

    private void onConfigApplied() {
        placed = false;
        placeImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placed = false;
        placeImage();
    }

    /** Sets the frame from the view size and aspect ratio, and centres the image at the configured scale. */
    private void placeImage() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float ratio = overlayConfig.getAspectRatio().getRatio();
        float frameWidth = width * FRAME_SHARE;
        float frameHeight = frameWidth / ratio;
        if (frameHeight > height * FRAME_SHARE) {
            frameHeight = height * FRAME_SHARE;
            frameWidth = frameHeight * ratio;
        }
        frame.set((width - frameWidth) / 2f, (height - frameHeight) / 2f, (width + frameWidth) / 2f, (height + frameHeight) / 2f);
        if (displayBitmap == null || placed) {
            return;
        }
        float zoom = Math.max(imageConfig.getMinScale(), Math.min(imageConfig.getMaxScale(), imageConfig.getScale()));
        scale = clampScale(fitScale() * zoom);
        left = (width - displayBitmap.getWidth() * scale) / 2f;
        top = (height - displayBitmap.getHeight() * scale) / 2f;
        keepFrameCovered();
        placed = true;
    }

    private float fitScale() {
        return Math.min(getWidth() / (float) displayBitmap.getWidth(), getHeight() / (float) displayBitmap.getHeight());
    }

    private float clampScale(float s) {
        float cover = Math.max(frame.width() / displayBitmap.getWidth(), frame.height() / displayBitmap.getHeight());
        float min = Math.max(cover, fitScale() * imageConfig.getMinScale());
        float max = Math.max(min, fitScale() * imageConfig.getMaxScale());
        return Math.max(min, Math.min(max, s));
    }

    private void keepFrameCovered() {
        float right = left + displayBitmap.getWidth() * scale;
        float bottom = top + displayBitmap.getHeight() * scale;
        if (left > frame.left) {
            left = frame.left;
        } else if (right < frame.right) {
            left += frame.right - right;
        }
        if (top > frame.top) {
            top = frame.top;
        } else if (bottom < frame.bottom) {
            top += frame.bottom - bottom;
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (displayBitmap == null) {
            return;
        }
        float newScale = clampScale(scale * factor);
        left = focusX - (focusX - left) * newScale / scale;
        top = focusY - (focusY - top) * newScale / scale;
        scale = newScale;
        keepFrameCovered();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches here only pan the image or pinch-zoom it, and the frame never changes. CropIwa
        // itself also lets the user drag the frame's corners when dynamic crop is enabled.
        if (displayBitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    left += event.getX() - lastX;
                    top += event.getY() - lastY;
                    keepFrameCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws only the dimmed surround and a plain border. CropIwa's own overlay also
        // draws corner handles, and a grid when one is configured.
        super.onDraw(canvas);
        if (displayBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(left, top);
            canvas.drawBitmap(displayBitmap, matrix, bitmapPaint);
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * Crops the framed region out of the full-size image into the save config's destination.
     * The listeners hear of the outcome on the main thread.
     */
    public void crop(CropIwaSaveConfig saveConfig) {
        if (displayBitmap == null || imageUri == null || frame.isEmpty()) {
            reportError(new IllegalStateException("no image to crop"));
            return;
        }
        // The frame in source pixels: view -> display bitmap -> full-size image.
        float toSource = sourceWidth / (float) displayBitmap.getWidth();
        Rect region = new Rect(
                Math.round((frame.left - left) / scale * toSource),
                Math.round((frame.top - top) / scale * toSource),
                Math.round((frame.right - left) / scale * toSource),
                Math.round((frame.bottom - top) / scale * toSource));
        if (!region.intersect(0, 0, sourceWidth, sourceHeight)) {
            reportError(new IllegalStateException("crop region outside the image"));
            return;
        }
        Uri source = imageUri;
        new Thread(() -> {
            try {
                saveRegion(source, region, saveConfig);
                mainHandler.post(() -> {
                    if (saveCompleteListener != null) {
                        saveCompleteListener.onCroppedRegionSaved(saveConfig.getDstUri());
                    }
                });
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                mainHandler.post(() -> reportError(e));
            }
        }, "CropIwa-crop").start();
    }

    private void saveRegion(Uri source, Rect region, CropIwaSaveConfig saveConfig) throws IOException {
        int outWidth = saveConfig.getWidth() > 0 ? saveConfig.getWidth() : region.width();
        int outHeight = saveConfig.getHeight() > 0 ? saveConfig.getHeight() : region.height();
        // Decoded only as finely as the output needs.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (region.width() / (options.inSampleSize * 2) >= outWidth && region.height() / (options.inSampleSize * 2) >= outHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap full = decode(source, options);
        if (full == null) {
            throw new IOException("cannot decode " + source);
        }
        float toDecoded = full.getWidth() / (float) sourceWidth;
        Rect scaled = new Rect(
                Math.round(region.left * toDecoded), Math.round(region.top * toDecoded),
                Math.round(region.right * toDecoded), Math.round(region.bottom * toDecoded));
        scaled.intersect(0, 0, full.getWidth(), full.getHeight());
        Bitmap cropped = Bitmap.createBitmap(full, scaled.left, scaled.top, Math.max(1, scaled.width()), Math.max(1, scaled.height()));
        Bitmap output = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
        try (OutputStream out = openOutput(saveConfig.getDstUri())) {
            if (!output.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out)) {
                throw new IOException("cannot compress to " + saveConfig.getDstUri());
            }
        }
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }

    private void reportError(Throwable e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }
}
