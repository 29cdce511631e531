package com.dornemex.bos.qing.publish.exception;

/**
 * A publish step refused by the encrypted-content licence check; keeps its message and code.
 */
public class PublishEncryptedLicenseException extends PublishException {

    private static final long serialVersionUID = 1L;

    public PublishEncryptedLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
