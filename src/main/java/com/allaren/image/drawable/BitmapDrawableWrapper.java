/*
 * Paints the wrapped bitmap through a clamped BitmapShader, so any path the shaper returns is
 * filled with the image. onBoundsChange recomputes the shader matrix to centre-crop the bitmap
 * into the new bounds. draw then fills the shaper's path for those bounds. Intrinsic size comes
 * from the wrapped drawable. Origin size comes from it too when it is a SizedDrawable, so callers
 * see the size before sampling.
 */
package com.allaren.image.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.allaren.image.shape.ImageShaper;

/**
 * Draws a bitmap drawable inside the path of a shaper (circle, rounded rect), scaled to cover the
 * bounds.
 */
public class BitmapDrawableWrapper extends Drawable implements SizedDrawable {

    private final BitmapDrawable bitmapDrawable;
    private final ImageShaper shaper;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix matrix = new Matrix();

    public BitmapDrawableWrapper(BitmapDrawable bitmapDrawable, ImageShaper shaper) {
        this.bitmapDrawable = bitmapDrawable;
        this.shaper = shaper;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public BitmapDrawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public ImageShaper getShaper() {
        return shaper;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        // centre crop the bitmap into the bounds
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds have nothing to draw, and a recycled bitmap cannot be drawn, so both return
        // early.
        if (bounds.isEmpty() || bitmapDrawable.getBitmap().isRecycled()) {
            return;
        }
        // The path is rebuilt from the current bounds on every draw. The shader has already been
        // placed by onBoundsChange.
        canvas.drawPath(shaper.getPath(new RectF(bounds)), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Pixels outside the shaper's path stay transparent, so the result is never reported as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getOriginWidth() {
        // A BitmapRefDrawable answers with its source size. A plain BitmapDrawable falls back to
        // its intrinsic size.
        return bitmapDrawable instanceof SizedDrawable ? ((SizedDrawable) bitmapDrawable).getOriginWidth() : getIntrinsicWidth();
    }

    @Override
    public int getOriginHeight() {
        return bitmapDrawable instanceof SizedDrawable ? ((SizedDrawable) bitmapDrawable).getOriginHeight() : getIntrinsicHeight();
    }
}
