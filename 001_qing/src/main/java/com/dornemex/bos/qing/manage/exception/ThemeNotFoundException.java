package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * The theme asked for does not exist.
 */
public class ThemeNotFoundException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ThemeNotFoundException() {
        super(ErrorCode.THEME_NOT_FOUND);
    }
}
