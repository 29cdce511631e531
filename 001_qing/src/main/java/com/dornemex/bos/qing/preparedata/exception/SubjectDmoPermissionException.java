package com.dornemex.bos.qing.preparedata.exception;

/**
 * The rights to a data model object (DMO) of the subject could not be checked.
 */
public class SubjectDmoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    private final String detail;

    public SubjectDmoPermissionException(Throwable e, String detail) {
        super(e, ErrorCode.SUBJECT_DATA_SOURCE);
        this.detail = detail;
    }

    /**
     * The detail, which the client shows in its text.
     */
    @Override
    public String getMessage() {
        return this.detail;
    }
}
