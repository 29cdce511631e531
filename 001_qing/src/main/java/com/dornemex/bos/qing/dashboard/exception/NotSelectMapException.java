package com.dornemex.bos.qing.dashboard.exception;

/**
 * A map widget's schema was saved without a map chosen.
 */
public class NotSelectMapException extends DashboardException {

    private static final long serialVersionUID = 1L;

    public NotSelectMapException() {
        super(ErrorCode.NOT_SELECT_MAP);
    }
}
