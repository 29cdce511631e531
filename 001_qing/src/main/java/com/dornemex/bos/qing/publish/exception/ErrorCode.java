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

    public static final int PUBLISH_NO_PERMISSION = PREFIX + 2;

    public static final int SOURCE_PUBLISH_NOT_EXIST = PREFIX + 3;

    public static final int MISMATCH_SOURCE_TYPE = PREFIX + 4;

    /**
     * A card publish asked for does not exist.
     */
    public static final int CARD_NOT_FOUND = PREFIX + 51;
}
