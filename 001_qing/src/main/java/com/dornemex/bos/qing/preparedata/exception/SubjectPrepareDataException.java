package com.dornemex.bos.qing.preparedata.exception;

/**
 * Preparing a subject's data failed. Without a code of its own it carries
 * ErrorCode.SUBJECT_MODEL_EXCUTE.
 */
public class SubjectPrepareDataException extends PrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectPrepareDataException(Throwable e) {
        super(e, ErrorCode.SUBJECT_MODEL_EXCUTE);
    }

    public SubjectPrepareDataException(int errorCode) {
        super(errorCode);
    }

    public SubjectPrepareDataException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    public SubjectPrepareDataException(String message, int errorCode) {
        super(message, errorCode);
    }
}
