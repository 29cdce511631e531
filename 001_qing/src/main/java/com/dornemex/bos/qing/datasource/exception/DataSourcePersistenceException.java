package com.dornemex.bos.qing.datasource.exception;

/**
 * Extracted data could not be written to its data file.
 */
public class DataSourcePersistenceException extends AbstractDataSourceException {
    private static final long serialVersionUID = 1L;

    public DataSourcePersistenceException(Throwable e) {
        super(e, ErrorCode.PERSISTENCE);
    }

    protected DataSourcePersistenceException(Throwable e, int errorCode) {
        super(e, errorCode);
    }
}
