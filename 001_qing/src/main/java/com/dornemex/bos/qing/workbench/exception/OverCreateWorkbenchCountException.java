/*
 * A parameterless exception that carries only the OVER_CREATE_WORKBENCH_COUNT code, 1011015; it
 * stores neither the limit nor the current count.
 */
package com.dornemex.bos.qing.workbench.exception;

/**
 * 
 * <br>
 * Description:超过了租户可允许创建工作室的最大数量
 */
public class OverCreateWorkbenchCountException extends AbstractWorkbenchException {

    private static final long serialVersionUID = 270650274438949465L;
    
    public OverCreateWorkbenchCountException() {
        super(ErrorCode.OVER_CREATE_WORKBENCH_COUNT);
    }

}
