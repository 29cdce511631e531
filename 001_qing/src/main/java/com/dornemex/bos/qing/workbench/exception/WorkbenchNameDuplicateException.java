/*
 * A parameterless exception that carries only the WORKBENCH_DUPLICATE_NAME code, 1011003; it does
 * not record the clashing name.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 工作室重名异常
 *
 */
public class WorkbenchNameDuplicateException extends AbstractWorkbenchException {
    private static final long serialVersionUID = 3239150844330424577L;

    public WorkbenchNameDuplicateException() {
        super(ErrorCode.WORKBENCH_DUPLICATE_NAME);
    }
    
}
