/*
 * A parameterless exception that carries only the UNSUPPORTED_REFHANDLER_TYPE code, 1011009; it
 * does not keep the rejected handler type.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 不支持的数据项类型
 *
 * 
 */
public class UnsupportedRefHandlerTypeException extends AbstractWorkbenchException {
    private static final long serialVersionUID = -4452835776797468948L;

    public UnsupportedRefHandlerTypeException() {
        super(ErrorCode.UNSUPPORTED_REFHANDLER_TYPE);
    }
}
