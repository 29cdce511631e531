/*
 * A parameterless exception that carries only the WORKBENCH_NOT_FOUND code, 1011004, with no
 * message or cause.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 工作室不存在或被移除
 *
 */
public class WorkbenchNotFoundException extends AbstractWorkbenchException {
    private static final long serialVersionUID = 270650274438949463L;

    public WorkbenchNotFoundException() {
        super(ErrorCode.WORKBENCH_NOT_FOUND);
    }
}
