/*
 * Wraps an underlying failure as its cause under the REFERENCE_DATASOURCE_ERROR code, 1011012; it
 * has no message-only constructor.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 引用的数据源异常
 *
 */
public class ReferenceDataSourceException extends AbstractWorkbenchException {
    private static final long serialVersionUID = -4939826785886093581L;

    public ReferenceDataSourceException(Throwable cause) {
        super(cause, ErrorCode.REFERENCE_DATASOURCE_ERROR);
    }
}
