package com.dornemex.bos.qing.publish.exception;

/**
 * Error codes of publishing and pushes.
 */
public class ErrorCode {

    public static final int PREFIX = 1300000;

    /**
     * A publish or push step failed on storage or another system error.
     */
    public static final int PUBLISH_ERROR = PREFIX + 1;
}
