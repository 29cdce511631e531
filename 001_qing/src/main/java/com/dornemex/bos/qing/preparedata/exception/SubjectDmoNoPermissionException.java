package com.dornemex.bos.qing.preparedata.exception;

/**
 * The user has no right to a data model object (DMO) of the subject.
 */
public class SubjectDmoNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectDmoNoPermissionException(Throwable e) {
        super(e, ErrorCode.SUBJECT_DATA_SOURCE);
    }
}
