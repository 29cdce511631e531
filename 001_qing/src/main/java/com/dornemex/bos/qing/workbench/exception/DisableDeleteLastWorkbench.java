/*
 * A parameterless exception that carries only the DISABLE_DELETE_LAST_WORKBENCH code, 1011014,
 * with no message or cause.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 工作室不允许删除最后一个工作室、仪表盘
 *
 */
public class DisableDeleteLastWorkbench extends AbstractWorkbenchException {
    private static final long serialVersionUID = 270650274438949464L;

    public DisableDeleteLastWorkbench() {
        super(ErrorCode.DISABLE_DELETE_LAST_WORKBENCH);
    }
}
