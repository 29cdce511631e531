package com.dornemex.bos.qing.preparedata.exception;

/**
 * The user has no right to analyse a data-centre database of the subject.
 */
public class SubjectDBCenterNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectDBCenterNoPermissionException(Throwable e) {
        super(e, ErrorCode.SUBJECT_DBCENTER_NO_PERMISSION);
    }
}
