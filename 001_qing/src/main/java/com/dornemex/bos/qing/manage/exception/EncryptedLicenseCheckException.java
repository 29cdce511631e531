package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * Encrypted content was met without the licence that opens it.
 */
public class EncryptedLicenseCheckException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public EncryptedLicenseCheckException() {
        super(ErrorCode.ENCRYPTED_LICENSE_CHECK);
    }
}
