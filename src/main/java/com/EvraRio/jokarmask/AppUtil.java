/*
 * Small shared helpers: a resource string looked up through MyData's stored context, clamping an
 * int into a range, and an MD5 hex digest.
 */
package com.EvraRio.jokarmask;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {
    public static String getStringRS(int id) {
        // Needs MyData.UniversalContex set before the first call.
        return MyData.UniversalContex.getString(id);
    }

    public static int clamp(int value, int min, int max) {
        // For 15 in 0..10 this gives 10; if min exceeds max, min wins.
        return Math.max(min, Math.min(max, value));
    }

    /** The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // The %032x width restores leading zeros that BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
