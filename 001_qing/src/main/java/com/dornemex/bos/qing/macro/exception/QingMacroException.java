package com.dornemex.bos.qing.macro.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A common macro could not be read, stored or attached.
 */
public class QingMacroException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public static final int PREFIX = 2300000;

    public QingMacroException(Throwable e) {
        super(e, PREFIX + 1);
    }

    protected QingMacroException(int errorCode) {
        super(errorCode);
    }
}
