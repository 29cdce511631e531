/*
 * Signals a rejected data-preparation request and reports the business object name as its message.
 */
package com.dornemex.bos.qing.preparedata.exception;

/**
 * 取数异常，message显示为ownerName
 */
public class PrepareDataRejectException extends PrepareDataException {

	//业务对象名称
    private String ownerName;
    
    public PrepareDataRejectException(String ownerName) {
        super("prepare data reject", 2101025);
        this.ownerName = ownerName;
    }
    
    /**
     * Overrides the fixed "prepare data reject" text, so callers see only the owner name, which is
     * null if constructed with null.
     */
    @Override
	public String getMessage() {
		return this.ownerName;
	}
}
