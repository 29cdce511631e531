/*
 * Each code is PREFIX plus a small offset; for example, THEME_GROUP_NOT_EMPTY is 1400000 + 22 =
 * 1400022. Offsets 1 to 4 cover lookups and names, 11 to 12 import, and 21 to 22 management.
 */
package com.dornemex.bos.qing.manage.exception;

/**
 * Error codes of theme management.
 */
public class ErrorCode {
    public static final int PREFIX = 1400000;
    public static final int THEME_NOT_FOUND = PREFIX + 1;
    public static final int THEME_NAME_DUPLICATE = PREFIX + 2;
    public static final int ENCRYPTED_LICENSE_CHECK = PREFIX + 3;
    public static final int THEME_GROUP_DUPLICATE_NAME = PREFIX + 4;
    public static final int IMPORT_THEME = PREFIX + 11;
    public static final int IMPORT_THEME_FILE_SIZE_LIMIT = PREFIX + 12;
    public static final int THEME_MANAGEMENT = PREFIX + 21;
    public static final int THEME_GROUP_NOT_EMPTY = PREFIX + 22;
}
