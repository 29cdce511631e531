/*
 * Raised when an export has no data; it passes code 801001 to the base exception and reports its
 * status as expected.
 */
package com.dornemex.bos.qing.manage.accessanalysis.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * 导出时无数据异常类
 * 
 */
public class ExportNoDataException extends AbstractQingSystemException {

	public ExportNoDataException() {
		super(ErrorCode.export_no_data);
	}

	public boolean isExpectedStatus() {
		return true;
	}
	
	
}
