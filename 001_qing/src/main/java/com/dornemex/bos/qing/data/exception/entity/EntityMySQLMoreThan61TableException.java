package com.dornemex.bos.qing.data.exception.entity;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * An entity of a MySQL source would join more than the 61 tables MySQL allows.
 */
public class EntityMySQLMoreThan61TableException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 16;

    public EntityMySQLMoreThan61TableException(String message) {
        super(message, CODE);
    }
}
