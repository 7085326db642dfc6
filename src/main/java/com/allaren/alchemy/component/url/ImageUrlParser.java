/*
 * Extracts size, color, density and scale tokens from an image URL's path into an ImageUrlInfo.
 * Each token has its own regular expression, matched against the URL with its query removed. Bits
 * in flags select which tokens are looked for: 1 size, 2 color, 4 scale, 8 density. parse also
 * records the full URL, and the text after the last dot of the path as the extension.
 */
package com.allaren.alchemy.component.url;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析图片URL
 */
public class ImageUrlParser {

    /**
     * Tokens look like 640x480_, _ac0xff0000_, _d480_ and _s409600_; only the first match of each
     * is used.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("\\d+x\\d+_");
    private static final Pattern COLOR_PATTERN = Pattern.compile("_ac0x[\\da-z]{6,8}_", Pattern.CASE_INSENSITIVE);
    private static final Pattern DENSITY_PATTERN = Pattern.compile("_d\\d+_");
    private static final Pattern SCALE_PATTERN = Pattern.compile("_s\\d+_");
    /**
     * 255 sets all four flag bits, so parse(url) looks for every token.
     */
    private static int DEFAULT_FLAGS = 255;

    @NonNull
    public static ImageUrlInfo parse(String url) {
        return parse(url, DEFAULT_FLAGS);
    }

    @NonNull
    public static ImageUrlInfo parse(String url, int flags) {
        ImageUrlInfo info;
        // A null URL or non-positive flags returns an info with zeros and empty strings, never
        // null.
        if (url == null || flags <= 0) {
            info = new ImageUrlInfo();
        } else {
            int headerLen = url.indexOf("?");
            String res = url.substring(0, headerLen < 0 ? url.length() : headerLen);

            info = parseWithFlags(res, flags);
            info.setUrl(url);

            int startIndex = res.lastIndexOf(".");
            if (startIndex != -1) {
                info.setExtension(res.substring(startIndex + 1, res.length()));
            }
        }

        return info;
    }

    private static String matchFirst(Pattern pattern, String input) {
        Matcher matcher = pattern.matcher(input);
        return matcher.find() ? input.substring(matcher.start(), matcher.end()) : null;
    }

    private static boolean hasFlag(int actual, int expected) {
        // Every bit of expected must be set in actual. With flags 4, only the scale test passes.
        return (actual & expected) == expected;
    }

    /**
     * Six hex digits are made opaque by OR-ing in alpha 0xff, so ff0000 becomes 0xFFFF0000. Eight
     * digits keep their own alpha, and any other length throws.
     */
    private static int parseColor(String str) {
        long color = Long.parseLong(str, 16);
        if (str.length() == 6) {
            // Set the alpha value
            color |= 0x00000000ff000000;
        } else if (str.length() != 8) {
            throw new IllegalArgumentException("Unknown color");
        }
        return (int) color;
    }


    @NonNull
    public static ImageUrlInfo parseWithFlags(String url, int flags) {
        ImageUrlInfo info = new ImageUrlInfo();
        // Strips the query again, so a direct call with a full URL still matches only the path.
        int headerLen = url.indexOf("?");
        url = url.substring(0, headerLen < 0 ? url.length() : headerLen);

        if (hasFlag(flags, 1)) {
            String str = matchFirst(SIZE_PATTERN, url);
            if (str != null) {
                // Drops the trailing underscore and splits on x, so 640x480_ gives width 640 and
                // height 480. Digits beyond int range throw NumberFormatException out of this
                // method, because this step has no catch.
                str = str.substring(0, str.length() - 1);
                String[] split = str.split("x");
                info.setWidth(Integer.valueOf(split[0]));
                info.setHeight(Integer.valueOf(split[1]));
            }
        }

        if (hasFlag(flags, 2)) {
            String str = matchFirst(COLOR_PATTERN, url);
            if (str != null) {
                try {
                    // The pattern allows any letter and 6 to 8 characters. Non-hex letters or a
                    // 7-character value make parsing throw, and the catch stores 0.
                    str = str.substring("_ac0x".length(), str.length() - 1);
                    info.setColor(parseColor(str));
                } catch (Exception e) {
                    info.setColor(0);
                }
            }
        }

        if (hasFlag(flags, 8)) {
            String str = matchFirst(DENSITY_PATTERN, url);
            if (str != null) {
                try {
                    // A number too large for int is printed, and density stays 0.
                    str = str.substring("_d".length(), str.length() - 1);
                    info.setDensity(Integer.valueOf(str));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        if (hasFlag(flags, 4)) {
            String str = matchFirst(SCALE_PATTERN, url);
            if (str != null) {
                try {
                    // A number too large for int is printed, and scale stays 0.
                    str = str.substring("_s".length(), str.length() - 1);
                    info.setScale(Integer.valueOf(str));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return info;
    }

}
