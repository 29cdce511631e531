package com.dornemex.bos.qing.preparedata.exception;

/**
 * The subject's model could not be read.
 */
public class SubjectModelParseException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectModelParseException(Throwable e) {
        super(e, ErrorCode.SUBJECT_MODEL_NO_PARSE);
    }
}
