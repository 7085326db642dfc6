/*
 * Draws an optional background shape, then a bitmap centered in the drawable's bounds, using one
 * shared anti-aliased Paint for both. onBoundsChange works out the background rectangle from the
 * source size and the new bounds. draw then fills that rectangle as a rounded or square shape, or
 * fills the whole canvas when no rectangle exists. Alpha and color filter set through the Drawable
 * API are stored on the paint, so they affect the bitmap and the shaped background but not the
 * whole-canvas fill.
 */
package com.allaren.alchemy.component.image.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class RoundedBitmapDrawable extends Drawable {

    private final BitmapDrawable bitmapDrawable;
    protected Paint paint;

    /**
     * Null before the first bounds change and after a change to empty bounds; in both cases draw
     * falls back to filling the whole canvas.
     */
    private RectF roundRect;
    private final int sourceWidth;
    private final int sourceHeight;
    /**
     * A negative radius draws a plain rectangle; zero still goes through drawRoundRect, with
     * square corners.
     */
    private final float cornerRadius;

    // Color.WHITE (-1) means no background is drawn
    private int backgroundColor = Color.WHITE;

    public RoundedBitmapDrawable(Context context, BitmapDrawable bitmapDrawable, int backgroundColor,
                                 int sourceWidth, int sourceHeight, float cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.bitmapDrawable = bitmapDrawable;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;

        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The drawable's own alpha, saved here because the background pass overwrites it; it is
        // restored after the background and applied again to the bitmap.
        int alpha = paint.getAlpha();
        if (backgroundColor != Color.WHITE) {
            if (roundRect != null) {
                paint.setColor(backgroundColor);
                // Scales the background's alpha by the drawable alpha. For example, a background
                // alpha of 128 with a drawable alpha of 128 gives 128*128/255 = 64 after integer
                // division.
                paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
                if (cornerRadius >= 0) {
                    canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
                } else {
                    canvas.drawRect(roundRect, paint);
                }
                paint.setAlpha(alpha);
            } else {
                // drawColor does not use the paint, so drawable alpha and color filter do not
                // reach this fill.
                canvas.drawColor(backgroundColor);
            }
        }

        Rect bounds = getBounds();
        if (this.bitmapDrawable != null && !bounds.isEmpty()) {
            Bitmap bitmap = this.bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // Offsets are measured from the canvas origin, not from bounds.left/top. A bitmap
                // larger than the bounds gives a negative offset and is cropped evenly: bounds 200
                // wide with a 120-wide bitmap gives x = 40.
                int x = (bounds.width() - bitmap.getWidth()) / 2;
                int y = (bounds.height() - bitmap.getHeight()) / 2;
                // setColor also resets alpha to 255, which is why the saved alpha is applied again
                // on the next line.
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, x, y, paint);
            }
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public ColorFilter getColorFilter() {
        return paint.getColorFilter();
    }

    @Override
    public int getOpacity() {
        // Reports translucent when there is no bitmap drawable, the bitmap has an alpha channel,
        // or the drawable alpha is below 255.
        return bitmapDrawable == null || bitmapDrawable.getBitmap().hasAlpha() || paint.getAlpha() < 255
                ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (sourceWidth > 0 && sourceHeight > 0 && !bounds.isEmpty()) {
            // fit the background to the bounds' width, keeping the source aspect ratio, centered vertically
            int ratioWidth = 0;
            int ratioHeight = 0;
            int top = 0;
            // Fits to the bounds' width only when the source is wider, relative to its height,
            // than the bounds, and its ratio is below 3.5. Example: source 400x200 in bounds
            // 300x300 gives ratioWidth 300, ratioHeight 300/400*200 = 150, top (300-150)/2 = 75,
            // so the rect is (0,75,300,225).
            if ((float) sourceWidth / sourceHeight > (float) bounds.width() / bounds.height()
                    && (float) sourceWidth / sourceHeight < 3.5) {
                ratioWidth = bounds.width();
                ratioHeight = (int) ((float) ratioWidth / sourceWidth * sourceHeight);
                top = (bounds.height() - ratioHeight) / 2;
            }
            // Both values stay 0 when the condition above fails or the height truncates to 0; the
            // rect then covers the full bounds.
            if (ratioHeight > 0 && ratioWidth > 0) {
                roundRect = new RectF(0, top, ratioWidth, top + ratioHeight);
            } else if (!bounds.isEmpty()) {
                roundRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        } else {
            // Without usable source dimensions the rect follows the bounds, and stays null only
            // for empty bounds.
            roundRect = null;
            if (!bounds.isEmpty()) {
                roundRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Invalidates only on a real change, which avoids redundant redraws.
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }
}
