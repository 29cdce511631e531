/*
 * Signals a syntax problem in workbench files under WORKBENCH_PARSE_ERROR, 1011002.
 * WorkbenchModel.fromXml uses the message form when the Page child is missing; the cause form
 * wraps another failure.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 数据工作室和仪表盘文件解析错误
 *
 */
public class WorkbenchParseException extends AbstractWorkbenchException {
    private static final long serialVersionUID = -4939826785886093581L;

    public WorkbenchParseException(String message) {
        super(message, ErrorCode.WORKBENCH_PARSE_ERROR);
    }

    public WorkbenchParseException(Throwable cause) {
        super(cause, ErrorCode.WORKBENCH_PARSE_ERROR);
    }
}
