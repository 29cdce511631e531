package com.dornemex.bos.qing.map.exception;

/**
 * Error codes of the map library and designer.
 */
public class ErrorCode {
    public static final int PREFIX = 2500000;
    public static final int MAP_ERROR = PREFIX + 1;
    public static final int MAP_MODEL_PARSE = PREFIX + 2;
    public static final int MAP_IMPORT = PREFIX + 3;
}
