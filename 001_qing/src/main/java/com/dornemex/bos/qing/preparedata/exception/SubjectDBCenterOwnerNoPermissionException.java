package com.dornemex.bos.qing.preparedata.exception;

/**
 * The owner of a data-centre source of the subject has no right to analyse it.
 */
public class SubjectDBCenterOwnerNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    private final String ownerName;

    public SubjectDBCenterOwnerNoPermissionException(Throwable e, String ownerName) {
        super(e, ErrorCode.SUBJECT_DBCENTER_OWNER_NO_PERMISSION);
        this.ownerName = ownerName;
    }

    /**
     * The ownerName, which the client shows in its text.
     */
    @Override
    public String getMessage() {
        return this.ownerName;
    }
}
