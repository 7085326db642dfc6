package com.allaren.alchemy.utils;

import android.util.Base64;

/**
 * Encodes bytes as Base64 text without line breaks, the form the device id is stored in and sent
 * to the server.
 */
public class CryptoUtils {

    private static final CryptoUtils instance = new CryptoUtils();

    public static CryptoUtils getInstance() {
        return instance;
    }

    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
