/*
 * Wraps a failure to read a stored dashboard. Instances come only from createParseError, and they
 * carry the core package's MODEL_PARSE code, not one of this package's codes.
 */
package com.dornemex.bos.qing.dashboard.exception;

/**
 * A stored dashboard could not be read.
 */
public class PersistentModelParseException extends DashboardException {

    private static final long serialVersionUID = 1L;

    private PersistentModelParseException(Throwable e) {
        super(e, com.dornemex.bos.qing.core.exception.ErrorCode.MODEL_PARSE);
    }

    public static PersistentModelParseException createParseError(Throwable e) {
        return new PersistentModelParseException(e);
    }
}
