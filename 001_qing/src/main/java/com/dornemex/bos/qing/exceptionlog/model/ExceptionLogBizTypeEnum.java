package com.dornemex.bos.qing.exceptionlog.model;

/**
 * The kind of business record an exception log belongs to.
 */
public enum ExceptionLogBizTypeEnum {
    EMAIL_TIMING_PUSH,
    ROBOT_PUSH
}
