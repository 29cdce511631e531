package com.dornemex.bos.qing.handover.exception;

/**
 * Encrypted content met during a handover without the licence that opens it; keeps the
 * licence check's message and error code.
 */
public class HandOverEncryptedLicenseException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public HandOverEncryptedLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
