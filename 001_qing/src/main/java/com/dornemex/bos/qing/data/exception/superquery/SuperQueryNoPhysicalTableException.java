/*
 * Raised when a super-query report lacks its physical table; carries code PREFIX + 24, which is
 * 1100024.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * A super-query report has no physical table any more.
 */
public class SuperQueryNoPhysicalTableException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 24;

    public SuperQueryNoPhysicalTableException(String message) {
        super(message, CODE);
    }
}
