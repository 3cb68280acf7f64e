/*
 * Converts between text and Base64 text, encoding strings as UTF-8 bytes; the DEFAULT flag breaks
 * long output into lines.
 */
package com.velriria.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {
    public static String decodeBase64(String str) {
        byte[] bytes = Base64.decode(str.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        return new String(bytes);
    }

    public static String encodeBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
