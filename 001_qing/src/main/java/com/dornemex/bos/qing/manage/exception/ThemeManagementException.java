/*
 * Wraps any cause under the THEME_MANAGEMENT code, as SubjectManageDomain's deleteTheme does with
 * its other AbstractQingException failures.
 */
package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A theme management operation failed.
 */
public class ThemeManagementException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ThemeManagementException(Throwable e) {
        super(e, ErrorCode.THEME_MANAGEMENT);
    }
}
