package com.allaren.alchemy.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the market (channel) that the packer-ng build tool writes into the APK's zip comment:
 * the market's UTF-8 bytes, their length as a little-endian short, then the magic "!ZXK!".
 */
public class PackerNg {

    private static final byte[] MAGIC = "!ZXK!".getBytes(Charset.forName("UTF-8"));

    private static String market;

    /**
     * The market of the installed APK, or defaultValue when the APK carries none.
     */
    public static synchronized String getMarket(Context context, String defaultValue) {
        if (market == null) {
            market = readMarket(new File(context.getApplicationInfo().sourceDir));
        }
        return TextUtils.isEmpty(market) ? defaultValue : market;
    }

    static String readMarket(File apk) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");
            long length = raf.length();
            if (length < MAGIC.length + 2) {
                return "";
            }
            byte[] magic = new byte[MAGIC.length];
            raf.seek(length - MAGIC.length);
            raf.readFully(magic);
            for (int i = 0; i < MAGIC.length; i++) {
                if (magic[i] != MAGIC[i]) {
                    return "";
                }
            }
            raf.seek(length - MAGIC.length - 2);
            int size = raf.readUnsignedByte() | (raf.readUnsignedByte() << 8);
            if (size <= 0 || size > length - MAGIC.length - 2) {
                return "";
            }
            byte[] content = new byte[size];
            raf.seek(length - MAGIC.length - 2 - size);
            raf.readFully(content);
            return new String(content, "UTF-8").trim();
        } catch (IOException e) {
            return "";
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
