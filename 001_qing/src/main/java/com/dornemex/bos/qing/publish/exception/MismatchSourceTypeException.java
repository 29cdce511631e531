package com.dornemex.bos.qing.publish.exception;

/**
 * A publish source type that the called domain does not handle.
 */
public class MismatchSourceTypeException extends PublishException {

    private static final long serialVersionUID = 1L;

    public MismatchSourceTypeException(String sourceType) {
        super("unsupported publish source type: " + sourceType, ErrorCode.MISMATCH_SOURCE_TYPE);
    }
}
