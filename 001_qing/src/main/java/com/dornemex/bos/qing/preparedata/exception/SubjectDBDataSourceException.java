package com.dornemex.bos.qing.preparedata.exception;

/**
 * A database source of the subject failed.
 */
public class SubjectDBDataSourceException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectDBDataSourceException(Throwable e) {
        super(e, ErrorCode.SUBJECT_DATA_SOURCE_DB_CONN_FAIL);
    }
}
