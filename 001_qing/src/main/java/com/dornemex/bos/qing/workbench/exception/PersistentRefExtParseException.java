/*
 * Reports a failed read of reference extension data under PERSISTENT_REFEXT_PARSE_ERROR.
 * QingReferenceExt uses the cause form when the version attribute is missing and the message form
 * when the version differs.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 引用项扩展信息解析异常
 *
 */
public class PersistentRefExtParseException extends AbstractWorkbenchException {
    private static final long serialVersionUID = -4939826785886093582L;

    public PersistentRefExtParseException(String message) {
        super(message, ErrorCode.PERSISTENT_REFEXT_PARSE_ERROR);
    }

    public PersistentRefExtParseException(Throwable cause) {
        super(cause, ErrorCode.PERSISTENT_REFEXT_PARSE_ERROR);
    }
}
