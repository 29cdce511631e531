/*
 * Holds numeric error codes for resource statistics permission failures.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.exception;

public class ErrorCode {

	public final static int NO_RESOURCE_STATISTICS_PERM = 1200001;		//无桌面管理权限,无法访问

}
