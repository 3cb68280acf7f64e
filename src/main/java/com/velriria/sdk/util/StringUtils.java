/*
 * Null-safe string checks: isEmpty treats null and "" alike, and isEmail matches the whole string,
 * returning false for null.
 */
package com.velriria.sdk.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }
}
