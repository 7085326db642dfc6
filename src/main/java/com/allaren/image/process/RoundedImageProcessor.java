/*
 * Rounds a bitmap's corners by drawing it through a clamped shader into a new rounded rectangle of
 * the same size; the radius is part of the cache key.
 */
package com.allaren.image.process;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of the bitmap itself, leaving them transparent.
 */
public class RoundedImageProcessor implements ImageProcessor {

    private final float radius;

    public RoundedImageProcessor(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // A new ARGB_8888 bitmap is used so the corners outside the rounded rectangle stay
        // transparent even when the source has no alpha.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    @Override
    public String getKey() {
        // Different radii give different keys, so they are cached separately.
        return "Rounded(" + radius + ")";
    }
}
