/*
 * Import failure carrying the import/export IMPORT code, either wrapping a cause or with a message
 * only; ImportPKGDomain throws it for any failed import after marking its transaction for
 * rollback.
 */
package com.dornemex.bos.qing.imexport.importer.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;
import com.dornemex.bos.qing.imexport.model.ErrorCode;

/**
 * Reading an imported package failed.
 */
public class ImportException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public ImportException(Throwable e) {
        super(e, ErrorCode.IMPORT);
    }

    public ImportException(String message) {
        super(message, ErrorCode.IMPORT);
    }
}
