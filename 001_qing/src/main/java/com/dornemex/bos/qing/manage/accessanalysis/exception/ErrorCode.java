/*
 * Holds numeric error codes, such as 801001 for an export that has no data.
 */
package com.dornemex.bos.qing.manage.accessanalysis.exception;

class ErrorCode {
	/**
	 * 导出时无数据
	 */
	public static final int export_no_data = 801001;
	
}
