package com.dornemex.bos.qing.datasource.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A data source (its data files) could not be read or written.
 */
public class AbstractDataSourceException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public AbstractDataSourceException(Throwable e) {
        super(e, ErrorCode.DATA_SOURCE_READ);
    }

    protected AbstractDataSourceException(Throwable e, int errorCode) {
        super(e, errorCode);
    }
}
