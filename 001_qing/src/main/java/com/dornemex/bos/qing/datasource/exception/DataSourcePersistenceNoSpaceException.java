package com.dornemex.bos.qing.datasource.exception;

/**
 * Extracted data could not be written because the device is full.
 */
public class DataSourcePersistenceNoSpaceException extends DataSourcePersistenceException {
    private static final long serialVersionUID = 1L;

    public DataSourcePersistenceNoSpaceException(Throwable e) {
        super(e, ErrorCode.PERSISTENCE_NO_SPACE);
    }
}
