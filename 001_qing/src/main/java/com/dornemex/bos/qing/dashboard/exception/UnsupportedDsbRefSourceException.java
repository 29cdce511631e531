package com.dornemex.bos.qing.dashboard.exception;

/**
 * A widget source that this build does not support cannot be newly referenced.
 */
public class UnsupportedDsbRefSourceException extends DashboardException {

    private static final long serialVersionUID = 1L;

    public UnsupportedDsbRefSourceException() {
        super(ErrorCode.UNSUPPORTED_REF_SOURCE);
    }
}
