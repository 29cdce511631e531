package com.dornemex.bos.qing.publish.target.lapp.exception;

/**
 * A statement of the light-app push store failed.
 */
public class ExecuteSqlException extends LappException {

    private static final long serialVersionUID = 1L;

    public ExecuteSqlException(String message, Throwable e) {
        super(message, e, ErrorCode.EXECUTE_SQL_ERROR);
    }
}
