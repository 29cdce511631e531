package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * The user already has a theme group of that name.
 */
public class ThemeGroupDuplicateNameException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ThemeGroupDuplicateNameException() {
        super(ErrorCode.THEME_GROUP_DUPLICATE_NAME);
    }
}
