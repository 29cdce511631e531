package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The login to a super-query schema could not be authorised.
 */
public class SuperQueryNoSchemaAuthException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 25;

    public SuperQueryNoSchemaAuthException(String message) {
        super(message, CODE);
    }
}
