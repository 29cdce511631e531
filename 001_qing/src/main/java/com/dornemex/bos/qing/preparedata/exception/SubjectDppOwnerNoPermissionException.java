package com.dornemex.bos.qing.preparedata.exception;

/**
 * The owner of an old-style data source (DPP) of the subject has no right to it.
 */
public class SubjectDppOwnerNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    private final String ownerName;

    public SubjectDppOwnerNoPermissionException(Throwable e, String ownerName) {
        super(e, ErrorCode.SUBJECT_DPP_OWNER_NO_PERMISSION);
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
