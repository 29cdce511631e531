package com.dornemex.bos.qing.preparedata.exception;

/**
 * The user has no right to an old-style data source (DPP) of the subject.
 */
public class SubjectDppNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectDppNoPermissionException(Throwable e) {
        super(e, ErrorCode.SUBJECT_DPP_NO_PERMISSION);
    }
}
