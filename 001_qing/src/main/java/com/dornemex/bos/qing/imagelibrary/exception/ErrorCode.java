/*
 * Integer error codes that the image library's exceptions pass to their base class, numbered
 * consecutively from PREFIX + 1.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * Error codes of the image library.
 */
public class ErrorCode {

    public static final int PREFIX = 1700000;

    public static final int IMGLIB_ERROR = PREFIX + 1;

    public static final int CATEGORY_DUPLICATE_NAME = PREFIX + 2;

    public static final int CATEGORY_PERMISSION = PREFIX + 3;

    public static final int IMAGE_FILE_SIZE_LIMIT = PREFIX + 4;

    public static final int IMAGE_NOT_FOUND = PREFIX + 5;

    public static final int IMAGE_TYPE = PREFIX + 6;
}
