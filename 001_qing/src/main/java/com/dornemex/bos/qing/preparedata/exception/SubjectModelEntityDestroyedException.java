package com.dornemex.bos.qing.preparedata.exception;

/**
 * The subject's model has no entities left (seen by a user who is not its owner).
 */
public class SubjectModelEntityDestroyedException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectModelEntityDestroyedException() {
        super(ErrorCode.SUBJECT_MODEL_ENTITY_DESTROYED);
    }
}
