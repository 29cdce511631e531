package com.dornemex.bos.qing.util;

/**
 * Checks on the names users give to objects.
 */
public class NameUtil {

    private static final String FILE_NAME_FORBIDDEN = "\\/:*?\"<>|";

    private NameUtil() {
    }

    /**
     * Whether the name can be a file name on any system: not blank, not "." or "..", and without
     * \ / : * ? " < > | or control characters.
     */
    public static boolean isFileNameAccept(String name) {
        if (StringUtils.isBlank(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || FILE_NAME_FORBIDDEN.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
