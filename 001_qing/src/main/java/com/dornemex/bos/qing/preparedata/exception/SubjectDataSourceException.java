/*
 * Wraps a cause as a subject failure coded SUBJECT_DATA_SOURCE, through
 * SubjectPrepareDataException's cause-and-code constructor.
 */
package com.dornemex.bos.qing.preparedata.exception;

/**
 * A source of the subject failed.
 */
public class SubjectDataSourceException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectDataSourceException(Throwable e) {
        super(e, ErrorCode.SUBJECT_DATA_SOURCE);
    }
}
