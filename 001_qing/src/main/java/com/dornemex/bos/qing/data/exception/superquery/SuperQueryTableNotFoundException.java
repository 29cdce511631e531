/*
 * Code 1100027 (PREFIX + 27), for a report missing for the user rather than the owner. The schema
 * name is kept apart from the message.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * A super-query report does not exist for the user.
 */
public class SuperQueryTableNotFoundException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 27;

    /**
     * Fixed at construction and read back through getSchemaName.
     */
    private final String schemaName;

    public SuperQueryTableNotFoundException(String message, String schemaName) {
        super(message, CODE);
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
