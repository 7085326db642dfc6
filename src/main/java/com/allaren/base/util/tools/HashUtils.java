/*
 * Computes the MD5 of a UTF-8 string or a file's bytes and renders the 16-byte digest as 32
 * lowercase hex characters through one shared hex routine; toHex trims that text.
 */
package com.allaren.base.util.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为小写十六进制
 */
public final class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtils() {
    }

    /**
     * Each call gets its own MessageDigest because instances keep state; a missing MD5 provider
     * becomes an unchecked IllegalStateException.
     */
    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xf drops the sign extension of a negative byte: 0xAB is -85, -85 >> 4 is -6,
            // and -6 & 0xf is 10, giving 'a', then the low nibble 0xB gives 'b'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * 32 位 MD5
     */
    public static String hash(String text) {
        return hex(newMd5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * length 为 16 时取 32 位 MD5 的中间 16 位（即常说的 16 位 MD5），其余长度取前 length 位
     */
    public static String toHex(String text, int length) {
        String md5 = hash(text);
        if (length == 16) {
            // Characters 8 through 23, the middle 16 of the 32.
            return md5.substring(8, 24);
        }
        // Lengths above 32 return the whole hash; a negative length makes substring throw.
        return md5.substring(0, Math.min(length, md5.length()));
    }

    /**
     * 文件内容的 MD5，读取失败返回空串
     */
    public static String md5(File file) {
        MessageDigest digest = newMd5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            // Any read error, including a missing file, returns the empty string, which a caller
            // has to tell apart from a real hash.
            return "";
        }
        return hex(digest.digest());
    }
}
