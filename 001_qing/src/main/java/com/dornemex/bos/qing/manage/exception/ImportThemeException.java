/*
 * Wraps an import failure under the IMPORT_THEME code. The protected constructor lets a subclass,
 * such as the file-size-limit one, carry its own code.
 */
package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * Importing a theme package failed; wraps the cause.
 */
public class ImportThemeException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public ImportThemeException(Throwable e) {
        super(e, ErrorCode.IMPORT_THEME);
    }

    protected ImportThemeException(Throwable e, int errorCode) {
        super(e, errorCode);
    }
}
