package com.dornemex.bos.qing.preparedata.exception;

/**
 * Entities of the subject do not allow analysis; the message names them.
 */
public class SubjectEntityNotSupportQingAnalysisException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectEntityNotSupportQingAnalysisException(String message) {
        super(message, ErrorCode.SUBJECT_ENTITY_NOT_SUPPORT_QINGANALYSIS);
    }
}
