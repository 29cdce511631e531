/*
 * Wraps any failure while writing an export package, always with the import/export EXPORT error
 * code.
 */
package com.dornemex.bos.qing.imexport.exporter.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;
import com.dornemex.bos.qing.imexport.model.ErrorCode;

/**
 * Writing an export package failed; wraps the cause.
 */
public class ExportException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public ExportException(Throwable e) {
        super(e, ErrorCode.EXPORT);
    }
}
