/*
 * Stand-in for com.steelkiwi.cropiwa.config.CropIwaSaveConfig of CropIwa 1.0.x (com.steelkiwi:cropiwa is not served).
 * Where and how the cropped image is saved: the destination Uri, the compress format and
 * quality, and the output size (0 keeps the cropped region's own size).
 */
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {

    private final Uri dstUri;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 90;
    private int width;
    private int height;

    private CropIwaSaveConfig(Uri dstUri) {
        this.dstUri = dstUri;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {

        private final CropIwaSaveConfig config;

        public Builder(Uri dstUri) {
            config = new CropIwaSaveConfig(dstUri);
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            config.compressFormat = format;
            return this;
        }

        /** The output size in pixels. */
        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        /** 0-100, for lossy formats. */
        public Builder setQuality(int quality) {
            config.quality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public CropIwaSaveConfig build() {
            return config;
        }
    }
}
