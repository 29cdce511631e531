package com.dornemex.bos.qing.message.exception;

/**
 * Error codes of the message centre.
 */
public class ErrorCode {

    public static final int PREFIX = 1900000;

    public static final int MESSAGE_ERROR = PREFIX + 1;

    public static final int MESSAGE_PARAM_ERROR = PREFIX + 2;
}
