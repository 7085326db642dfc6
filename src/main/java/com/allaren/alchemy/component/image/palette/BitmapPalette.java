/*
 * Reduces a bitmap to a few averaged colours ranked by pixel count. For each registered view, it
 * picks the swatch that best fits that view's profile and fades the view's background towards it.
 * The builder calls set the colour count, the views and the cache before generatePalette runs. The
 * LRU cache is static and keyed by tag, so every instance with the same tag reuses the same
 * swatches.
 */
package com.allaren.alchemy.component.image.palette;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.util.Pair;
import android.util.LruCache;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the main colours of a bitmap and paints the background of the target views with the one
 * each view asked for (fading from its old colour). Palettes can be cached by tag.
 */
public class BitmapPalette {

    /**
     * Ids 0 to 2 are vibrant and 3 to 5 muted, and pick takes id % 3 as normal, dark or light, so
     * this order matters.
     */
    public static final int VIBRANT = 0;
    public static final int VIBRANT_DARK = 1;
    public static final int VIBRANT_LIGHT = 2;
    public static final int MUTED = 3;
    public static final int MUTED_DARK = 4;
    public static final int MUTED_LIGHT = 5;

    /**
     * Created by the first enableCache(true) and then kept; a later maxCount does not resize it.
     */
    private static LruCache<String, int[][]> cache;

    protected String tag;
    protected PaletteConfig config = new PaletteConfig(6);
    private boolean cacheEnabled;

    public BitmapPalette useColorCount(int maxColors) {
        config.maxColors = maxColors;
        return this;
    }

    /**
     * Paints the view's background with the colour of the given profile (VIBRANT ... MUTED_LIGHT).
     */
    public BitmapPalette intoView(View viewForPalette, int profile) {
        config.viewTargets.add(new Pair<>(viewForPalette, profile));
        return this;
    }

    public BitmapPalette enableCache(boolean enable) {
        return enableCache(enable, 100);
    }

    public BitmapPalette enableCache(boolean enable, int maxCount) {
        // The flag is per instance while the cache is shared, and the class lock stops two threads
        // from each creating one.
        cacheEnabled = enable;
        synchronized (BitmapPalette.class) {
            if (enable && cache == null) {
                cache = new LruCache<>(maxCount);
            }
        }
        return this;
    }

    protected void generatePalette(Bitmap bitmap) {
        int[][] swatches = null;
        // Without a tag, swatches are computed each time and never stored.
        if (cacheEnabled && tag != null) {
            swatches = cache.get(tag);
        }
        if (swatches == null) {
            swatches = quantize(bitmap, config.maxColors);
            if (cacheEnabled && tag != null) {
                cache.put(tag, swatches);
            }
        }
        // A bitmap whose pixels all have alpha under 128 gives no swatches, and pick needs at
        // least one, so the views keep their colour.
        if (swatches.length == 0) {
            return;
        }
        config.running = true;
        for (Pair<View, Integer> target : config.viewTargets) {
            if (target.first != null) {
                // A null profile falls back to VIBRANT.
                applyColor(target.first, pick(swatches, target.second == null ? VIBRANT : target.second));
            }
        }
        config.running = false;
    }

    private void applyColor(View view, int color) {
        Drawable background = view.getBackground();
        // The fade starts from the current solid colour; an image or gradient background starts
        // from transparent and is replaced.
        int from = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, color);
        animator.setDuration(config.duration);
        // Each frame sets a solid colour, so the background becomes a ColorDrawable and a later
        // call fades from it.
        animator.addUpdateListener(a -> view.setBackgroundColor((Integer) a.getAnimatedValue()));
        animator.start();
    }

    /**
     * Up to maxColors colours as {rgb, population}, most frequent first, from a 4-bit-per-channel
     * histogram of the bitmap scaled to at most 100 px a side.
     */
    static int[][] quantize(Bitmap bitmap, int maxColors) {
        // For example, 400x200 gives scale 0.25 and a 100x50 sample; a bitmap already within 100
        // px is read as is.
        float scale = Math.min(1f, 100f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true)
                : bitmap;
        int w = small.getWidth(), h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);

        Map<Integer, long[]> buckets = new HashMap<>();
        for (int c : pixels) {
            // Mostly transparent pixels are skipped so they do not count as black.
            if (Color.alpha(c) < 128) {
                continue;
            }
            // The top four bits of each channel form a 12-bit key, for example 0xFF3A7C10 gives 3,
            // 7, 1 and key 0x371. The sums keep the exact pixels, so a swatch is their average and
            // not a bucket corner.
            int key = ((c >> 20) & 0xf) << 8 | ((c >> 12) & 0xf) << 4 | ((c >> 4) & 0xf);
            long[] sum = buckets.get(key);
            if (sum == null) {
                sum = new long[4];
                buckets.put(key, sum);
            }
            sum[0] += Color.red(c);
            sum[1] += Color.green(c);
            sum[2] += Color.blue(c);
            sum[3]++;
        }
        List<long[]> sorted = new ArrayList<>(buckets.values());
        // Most populous first; pick takes swatches[0] as the largest count and the fallback
        // colour.
        sorted.sort((a, b) -> Long.compare(b[3], a[3]));
        int count = Math.min(maxColors, sorted.size());
        int[][] result = new int[count][];
        for (int i = 0; i < count; i++) {
            long[] s = sorted.get(i);
            result[i] = new int[]{Color.rgb((int) (s[0] / s[3]), (int) (s[1] / s[3]), (int) (s[2] / s[3])), (int) s[3]};
        }
        return result;
    }

    /**
     * The swatch closest to the profile's target saturation and lightness, weighted by how common
     * it is; the most common colour when none is near.
     */
    static int pick(int[][] swatches, int profile) {
        boolean vibrant = profile <= VIBRANT_LIGHT;
        // For example, VIBRANT_DARK (1) is vibrant and dark, while MUTED_LIGHT (5) is muted and
        // light.
        int kind = profile % 3; // 0 normal, 1 dark, 2 light
        float targetLight = kind == 1 ? 0.26f : kind == 2 ? 0.74f : 0.5f;
        float targetSat = vibrant ? 1f : 0.3f;
        int maxPopulation = swatches[0][1];
        float[] hsl = new float[3];
        // Stays the most common colour when no swatch passes both windows below.
        int best = swatches[0][0];
        float bestScore = -1;
        for (int[] swatch : swatches) {
            ColorUtils.colorToHSL(swatch[0], hsl);
            boolean satOk = vibrant ? hsl[1] >= 0.35f : hsl[1] <= 0.4f;
            boolean lightOk = kind == 1 ? hsl[2] <= 0.45f : kind == 2 ? hsl[2] >= 0.55f : hsl[2] >= 0.3f && hsl[2] <= 0.7f;
            if (!satOk || !lightOk) {
                continue;
            }
            // Lightness weighs twice saturation, and population adds at most 1. A vibrant swatch
            // at saturation 0.8, lightness 0.5 and half the top count scores 2.4 + 6 + 0.5 = 8.9.
            float score = 3f * (1 - Math.abs(hsl[1] - targetSat)) + 6f * (1 - Math.abs(hsl[2] - targetLight))
                    + swatch[1] / (float) maxPopulation;
            if (score > bestScore) {
                bestScore = score;
                best = swatch[0];
            }
        }
        return best;
    }
}
