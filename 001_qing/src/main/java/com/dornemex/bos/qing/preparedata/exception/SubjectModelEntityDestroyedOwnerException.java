package com.dornemex.bos.qing.preparedata.exception;

/**
 * The subject's model has no entities left (seen by its owner).
 */
public class SubjectModelEntityDestroyedOwnerException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectModelEntityDestroyedOwnerException() {
        super(ErrorCode.SUBJECT_MODEL_ENTITY_DESTROYED_OWNER);
    }
}
