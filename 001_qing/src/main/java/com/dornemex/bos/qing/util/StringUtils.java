package com.dornemex.bos.qing.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * String checks. Empty means null or length 0; blank also counts whitespace-only text.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Splits "/"-joined path information, keeping empty parts: "a//c" gives a, "", c.
     */
    public static String[] splitConcatInfos(String concatInfo) {
        return concatInfo == null ? new String[0] : concatInfo.split("/", -1);
    }

    /**
     * The Base64 form of the text's UTF-8 bytes.
     */
    public static String encodeToBase64String(String str) {
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }
}
