package com.dornemex.bos.qing.dbmanage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * Base of the exceptions of the management views.
 */
public abstract class DBManageException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    protected DBManageException(int errorCode) {
        super(errorCode);
    }
}
