package com.dornemex.bos.qing.subject.exception;

/**
 * Error codes of subjects (themes) that preparedata.exception.ErrorCode does not already have.
 */
public class ErrorCode {
    public static final int PREFIX = 1300000;
    /**
     * The subject exists but belongs to another user.
     */
    public static final int SUBJECT_NOT_OWN = PREFIX + 1;
}
