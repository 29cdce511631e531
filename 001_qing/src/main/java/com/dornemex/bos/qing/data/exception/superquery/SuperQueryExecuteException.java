/*
 * Code 1100023 (PREFIX + 23). The owner's name is carried beside the message so a handler can read
 * it separately.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * A super-query schema could not be queried with the owner's login.
 */
public class SuperQueryExecuteException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 23;

    /**
     * Set only through the constructor and never changed.
     */
    private final String ownerName;

    public SuperQueryExecuteException(String message, String ownerName) {
        super(message, CODE);
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
