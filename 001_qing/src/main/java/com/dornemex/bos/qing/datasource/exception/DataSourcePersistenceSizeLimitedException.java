package com.dornemex.bos.qing.datasource.exception;

/**
 * Extracted data was not written because its file would pass the size limit.
 */
public class DataSourcePersistenceSizeLimitedException extends DataSourcePersistenceException {
    private static final long serialVersionUID = 1L;

    public DataSourcePersistenceSizeLimitedException(Throwable e) {
        super(e, ErrorCode.PERSISTENCE_SIZE_LIMITED);
    }
}
