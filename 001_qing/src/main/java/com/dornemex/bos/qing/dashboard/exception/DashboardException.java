/*
 * Base exception for dashboard failures; each constructor hands an error code to the system
 * exception it extends.
 */
package com.dornemex.bos.qing.dashboard.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A dashboard could not be read or stored.
 */
public class DashboardException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public DashboardException(Throwable e) {
        // The public constructor always uses the generic dashboard code, and subclasses pass their
        // own code through the protected constructors.
        super(e, ErrorCode.DASHBOARD_ERROR);
    }

    protected DashboardException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected DashboardException(String message, int errorCode) {
        super(message, errorCode);
    }

    protected DashboardException(int errorCode) {
        super(errorCode);
    }
}
