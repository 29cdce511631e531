/*
 * Common base for the workbench exceptions here: each constructor passes its message, cause and
 * integer error code unchanged to AbstractQingSystemException, so a subclass only chooses which
 * code and detail to supply.
 */
package com.dornemex.bos.qing.workbench.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * 数据工作室和仪表盘相关异常基类
 *
 */
public abstract class AbstractWorkbenchException extends AbstractQingSystemException {
    private static final long serialVersionUID = 3500469559547483061L;

    protected AbstractWorkbenchException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected AbstractWorkbenchException(Throwable e, int errorCode) {
        super(e, errorCode);
    }
    
    protected AbstractWorkbenchException(String message, int errorCode) {
    	super(message, errorCode);
    }

    protected AbstractWorkbenchException(int errorCode) {
        super(errorCode);
    }
}
