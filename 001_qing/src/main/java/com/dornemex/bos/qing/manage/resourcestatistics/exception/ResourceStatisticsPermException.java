/*
 * Exception for a missing desktop management permission; it always carries the code
 * NO_RESOURCE_STATISTICS_PERM.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.exception;

import com.dornemex.bos.qing.dbmanage.exception.DBManageException;

/**
 * 桌面无管理权限
 */
public class ResourceStatisticsPermException extends DBManageException {
    public ResourceStatisticsPermException() {
        super(ErrorCode.NO_RESOURCE_STATISTICS_PERM);
    }
}
