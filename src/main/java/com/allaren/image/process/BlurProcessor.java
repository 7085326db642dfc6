/*
 * Blurs by shrinking the bitmap to a quarter of its size, running three pairs of horizontal and
 * vertical box-blur passes over its ARGB pixels, and scaling the result back to the original size.
 * The key carries the overlay colour, so each overlay is cached apart from the others.
 */
package com.allaren.image.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Blurs the bitmap (a box blur run three times on a copy scaled down to a quarter) and, when an
 * overlay colour is given, paints it over the result.
 */
public class BlurProcessor implements ImageProcessor {

    /**
     * Each pass averages up to 9 pixels (4 on each side); fewer are used near the edges.
     */
    private static final int RADIUS = 4;

    private final int overlayColor;

    private BlurProcessor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public static BlurProcessor create() {
        return new BlurProcessor(0);
    }

    public static BlurProcessor create(int overlayColor) {
        return new BlurProcessor(overlayColor);
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // Floored at 1, so a 3×10 bitmap is blurred at 1×2 instead of failing with a zero size.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each round blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // after the loop the result is in pixels again.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, true);
            boxBlur(tmp, pixels, w, h, false);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap out = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        // Canvas needs a mutable bitmap to draw the overlay on.
        if (!out.isMutable()) {
            out = out.copy(Bitmap.Config.ARGB_8888, true);
        }
        // An overlay of 0, which create() uses, means none is drawn.
        if (overlayColor != 0) {
            new Canvas(out).drawColor(overlayColor);
        }
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // At i = 0 the window covers 0..4, so n is 5 and the sums are divided by 5 instead
                // of 9.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Alpha is read with an unsigned shift, so values up to 255 average correctly and
                // are packed back into the top byte.
                out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public String getKey() {
        // The overlay is written in hex, e.g. 0x80000000 gives "Blur(80000000)".
        return "Blur(" + Integer.toHexString(overlayColor) + ")";
    }
}
