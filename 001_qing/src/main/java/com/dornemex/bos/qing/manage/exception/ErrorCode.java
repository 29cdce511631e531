package com.dornemex.bos.qing.manage.exception;

/**
 * Error codes of theme management.
 */
public class ErrorCode {
    public static final int PREFIX = 1400000;
    public static final int THEME_NOT_FOUND = PREFIX + 1;
    public static final int THEME_NAME_DUPLICATE = PREFIX + 2;
    public static final int ENCRYPTED_LICENSE_CHECK = PREFIX + 3;
}
