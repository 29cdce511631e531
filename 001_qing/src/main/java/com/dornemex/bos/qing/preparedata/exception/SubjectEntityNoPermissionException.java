package com.dornemex.bos.qing.preparedata.exception;

/**
 * The user may not view entities of the subject; the message names them.
 */
public class SubjectEntityNoPermissionException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectEntityNoPermissionException(String message) {
        super(message, ErrorCode.SUBJECT_ENTITY_NO_PERMISSION);
    }
}
