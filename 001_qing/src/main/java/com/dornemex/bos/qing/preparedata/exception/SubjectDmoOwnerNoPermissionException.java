package com.dornemex.bos.qing.preparedata.exception;

/**
 * The owner of the subject has no right to one of its data model objects (DMO).
 */
public class SubjectDmoOwnerNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    private final String detail;

    public SubjectDmoOwnerNoPermissionException(Throwable e, String detail) {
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
