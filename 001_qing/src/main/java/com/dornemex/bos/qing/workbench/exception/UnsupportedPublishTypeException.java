/*
 * A parameterless exception that carries only the UNSUPPORTED_PUBLISH_TYPE code, 1011001; it does
 * not record the rejected type.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 不支持的图形公布类型
 *
 */
public class UnsupportedPublishTypeException extends AbstractWorkbenchException {
    private static final long serialVersionUID = 8735448315471554972L;

    public UnsupportedPublishTypeException() {
        super(ErrorCode.UNSUPPORTED_PUBLISH_TYPE);
    }
}
