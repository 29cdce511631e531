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

    /**
     * The items' texts joined by the separator; a null item gives an empty text.
     */
    public static String join(Iterable<?> items, char separator) {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                joined.append(separator);
            }
            joined.append(item == null ? "" : item);
            first = false;
        }
        return joined.toString();
    }

    /**
     * The array's items joined by the separator, as join(Iterable, char) joins them.
     */
    public static String join(Object[] items, char separator) {
        return join(java.util.Arrays.asList(items), separator);
    }

    /**
     * The non-empty parts of the text between the separators; null for null text.
     */
    public static String[] split(String str, char separator) {
        if (str == null) {
            return null;
        }
        java.util.List<String> parts = new java.util.ArrayList<String>();
        for (String part : str.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }
}
