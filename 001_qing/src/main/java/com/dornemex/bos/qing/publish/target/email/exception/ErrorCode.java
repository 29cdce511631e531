/*
 * Email push error codes, each PREFIX plus a small offset, so they run from 1310001 to 1310006 in
 * one block.
 */
package com.dornemex.bos.qing.publish.target.email.exception;

/**
 * Error codes of email pushes.
 */
public class ErrorCode {

    public static final int PREFIX = 1310000;

    public static final int EMAIL_ERROR = PREFIX + 1;

    public static final int UPDATE_SCHEDULE_SWITCH = PREFIX + 2;

    public static final int NOT_FOUND_EMAIL_CONFIG = PREFIX + 3;

    public static final int SENDER = PREFIX + 4;

    public static final int INVALID_RECEIVERS = PREFIX + 5;

    public static final int SEND_OTHER = PREFIX + 6;
}
