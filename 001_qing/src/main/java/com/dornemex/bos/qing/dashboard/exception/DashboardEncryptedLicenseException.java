package com.dornemex.bos.qing.dashboard.exception;

/**
 * An encrypted dashboard was refused by the licence check; keeps the check's message and code.
 */
public class DashboardEncryptedLicenseException extends DashboardException {

    private static final long serialVersionUID = 1L;

    public DashboardEncryptedLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
