/*
 * Holds the numeric codes that the handover exceptions pass to their base class, one code per
 * failure reason.
 */
package com.dornemex.bos.qing.handover.exception;

/**
 * Error codes of handing a user's content over to another user.
 */
public class ErrorCode {

    /**
     * Each code is this base plus a small offset, so HAND_OVER_ERROR is 1800001 and
     * HAND_OVER_NOT_GET_LAPP_OPEN_ID is 1800007; two reasons stay apart only while their offsets
     * differ.
     */
    public static final int PREFIX = 1800000;

    public static final int HAND_OVER_ERROR = PREFIX + 1;

    public static final int HAND_OVER_NO_PERMISSION = PREFIX + 2;

    public static final int IS_IN_HAND_OVERING = PREFIX + 3;

    public static final int NOTHING_TO_HAND_OVER = PREFIX + 4;

    public static final int HAND_OVER_SOURCE_NOT_EXIST = PREFIX + 5;

    public static final int HAND_OVER_QING_FILE_STORAGE_LIMIT = PREFIX + 6;

    public static final int HAND_OVER_NOT_GET_LAPP_OPEN_ID = PREFIX + 7;
}
