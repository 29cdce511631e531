package com.dornemex.bos.qing.data.exception;

/**
 * A design-time model (box, source) could not be read from its XML form.
 */
public class ModelParseException extends SubjectDataModelingException {
    private static final long serialVersionUID = 1L;

    public ModelParseException(String message) {
        super(message, ErrorCode.MODEL_PARSE);
    }

    public ModelParseException(Throwable e) {
        super(e, ErrorCode.MODEL_PARSE);
    }

    public ModelParseException(String message, Throwable e) {
        super(message, e, ErrorCode.MODEL_PARSE);
    }
}
