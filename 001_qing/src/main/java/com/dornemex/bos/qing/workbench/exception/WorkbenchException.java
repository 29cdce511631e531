/*
 * Wraps any underlying failure as its cause under the generic WORKBENCH_ERROR code, 1011008.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 数据工作室和仪表盘系统错误
 *
 */
public class WorkbenchException extends AbstractWorkbenchException {
    private static final long serialVersionUID = -6104276501549793087L;

    public WorkbenchException(Throwable e) {
        super(e, ErrorCode.WORKBENCH_ERROR);
    }
}
