package com.dornemex.bos.qing.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * Another theme of the same name and type already stands in the folder.
 */
public class ThemeNameDuplicateException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ThemeNameDuplicateException() {
        super(ErrorCode.THEME_NAME_DUPLICATE);
    }
}
