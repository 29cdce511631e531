/*
 * A parameterless exception that carries only the REFERENCE_SCHEMA_NOT_EXIST code, 1011013, with
 * no message or cause.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 引用的模型数据源已删除
 *
 */
public class ReferenceSchemaNotExist extends AbstractWorkbenchException {
    private static final long serialVersionUID = 6636545485239923122L;

    public ReferenceSchemaNotExist() {
        super(ErrorCode.REFERENCE_SCHEMA_NOT_EXIST);
    }
    
}
