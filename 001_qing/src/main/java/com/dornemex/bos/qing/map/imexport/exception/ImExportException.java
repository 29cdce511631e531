/*
 * Signals a failed map package import under the MAP_IMPORT error code, built from a message or by
 * wrapping a cause; the import wraps unchecked failures in it.
 */
package com.dornemex.bos.qing.map.imexport.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;
import com.dornemex.bos.qing.map.exception.ErrorCode;

/**
 * A map package could not be imported.
 */
public class ImExportException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ImExportException(String message) {
        super(message, ErrorCode.MAP_IMPORT);
    }

    public ImExportException(Throwable e) {
        super(e, ErrorCode.MAP_IMPORT);
    }
}
