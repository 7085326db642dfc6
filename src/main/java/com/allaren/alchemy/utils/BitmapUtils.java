package com.allaren.alchemy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, scaling and saving of bitmaps. Files are written as JPEG.
 */
public class BitmapUtils {

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * The image's size read from its header only; an unreadable file gives an empty Rect.
     */
    public static Rect getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Decodes path sampled down by powers of two while both sides stay at least reqWidth and
     * reqHeight. Null when the file cannot be decoded.
     */
    @Nullable
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws view on white into a bitmap width pixels wide, its height scaled alike. Null for a view
     * not laid out yet.
     */
    @Nullable
    public static Bitmap captureView(View view, int width) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0 || width <= 0) {
            return null;
        }
        float scale = width / (float) view.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(view.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    public static boolean saveToFile(Bitmap bitmap, File file) {
        return save(bitmap, file, 90);
    }

    /**
     * bitmap scaled down to at most maxSide pixels on its longer side, saved in a new file of the
     * temporary directory (the app's cache directory on Android). Null when it cannot be written.
     */
    @Nullable
    public static File saveToCache(Bitmap bitmap, float maxSide) {
        try {
            File file = File.createTempFile("bitmap_", ".jpg");
            return save(scaleDown(bitmap, maxSide), file, 90) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A thumbnail of at most maxSide pixels on its longer side; it is also saved at path.
     */
    public static Bitmap compressThumbnail(Bitmap bitmap, String path, float maxSide) {
        Bitmap thumb = scaleDown(bitmap, maxSide);
        save(thumb, new File(path), 85);
        return thumb;
    }

    /**
     * source decoded, scaled to at most maxLen pixels on its longer side and saved at targetPath
     * with the given JPEG quality.
     */
    public static boolean compressToFile(File source, String targetPath, int maxLen, int quality) {
        Bitmap bitmap = decodeSampledBitmap(source.getAbsolutePath(), maxLen, maxLen);
        return bitmap != null && save(scaleDown(bitmap, maxLen), new File(targetPath), quality);
    }

    private static Bitmap scaleDown(Bitmap bitmap, float maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static boolean save(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
