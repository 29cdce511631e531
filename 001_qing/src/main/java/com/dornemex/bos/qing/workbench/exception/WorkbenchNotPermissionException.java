/*
 * A parameterless exception that carries only the WORKBENCH_NOT_PERMISSION code, 1011005; it does
 * not record which user or action was refused.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 无工作室权限异常
 *
 */
public class WorkbenchNotPermissionException extends AbstractWorkbenchException {
    private static final long serialVersionUID = 4701401782524285624L;

    public WorkbenchNotPermissionException() {
        super(ErrorCode.WORKBENCH_NOT_PERMISSION);
    }
}
