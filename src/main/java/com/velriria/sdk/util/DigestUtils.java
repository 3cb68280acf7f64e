/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns lowercase hex;
 * md5 is the MD5 shortcut used for request signing.
 */
package com.velriria.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static String md5(String str) {
        return digest(str, "MD5");
    }

    public static String digest(String command, String method) {
        try {
            MessageDigest digest = MessageDigest.getInstance(method);
            digest.reset();
            digest.update(command.getBytes("UTF-8"));
            byte[] digested = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digested) {
                // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps two of them
                // with any leading zero; byte 0x0A gives 10a, then 0a.
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
