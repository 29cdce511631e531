package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A theme group that still holds themes cannot be deleted.
 */
public class ThemeGroupNotEmptyException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ThemeGroupNotEmptyException() {
        super(ErrorCode.THEME_GROUP_NOT_EMPTY);
    }
}
