/*
 * Hex encoding, SHA-1 and SHA-256 of text, and lenient long parsing.
 */
package com.quaderia.sdk.internal.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SdkUtils {
    /**
     * Lower-case hex, two characters per byte, so the result is safe in a header.
     */
    public static String encode(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            // Masking with 0xFF stops negative bytes from sign-extending: -1 gives "ff" and 10
            // gives "0a".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * SHA-1 of the UTF-8 text, as hex.
     */
    public static String hash(final String s) {
        // Yields 40 hex characters.
        return digest("SHA-1", s);
    }

    /**
     * SHA-256 of the UTF-8 text, as hex.
     */
    public static String sha256(final String s) {
        // Yields 64 hex characters.
        return digest("SHA-256", s);
    }

    /**
     * The fallback is returned for null or text that is not a number.
     */
    public static long parseLong(final String s, final long fallback) {
        try {
            // Trims first, so " 42 " gives 42. A null gives NullPointerException, and "4.2" or a
            // value beyond the long range gives NumberFormatException; both are caught as
            // RuntimeException.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String digest(final String algorithm, final String s) {
        try {
            // SHA-1, SHA-256 and UTF-8 must be supported by every Java platform, so the catches
            // below are not expected to run; a null s still throws NullPointerException.
            return encode(MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
