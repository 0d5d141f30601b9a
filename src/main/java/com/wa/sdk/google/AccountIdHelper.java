package com.wa.sdk.google;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Hides the WA user id in Play billing's obfuscated account id, which may hold 64 characters:
 * the id's UTF-8 bytes XOR the key's bytes, as base64url without padding, so ids of up to 48
 * bytes fit.
 */
public abstract class AccountIdHelper {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String obfuscate(String key, String id) {
        return Base64.encodeToString(xor(key, id.getBytes(StandardCharsets.UTF_8)), FLAGS);
    }

    /** decrypt(key, obfuscate(key, id)) gives id back. */
    public static String decrypt(String key, String value) {
        // Decoding must use the same URL-safe, unpadded flags, or the alphabet and length would
        // not match.
        return new String(xor(key, Base64.decode(value, FLAGS)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats over the data. With a 3-byte key, data byte 4 uses key byte 4 % 3 =
            // 1. The output has the same length as the input.
            out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return out;
    }
}
