package com.dornemex.bos.qing.core.exception;

/**
 * Error codes of the stored analysis models.
 */
public class ErrorCode {

    public static final int PREFIX = 1100000;

    public static final int MODEL_PARSE = PREFIX + 1;

    public static final int MODEL_TOO_MODERN = PREFIX + 2;
}
