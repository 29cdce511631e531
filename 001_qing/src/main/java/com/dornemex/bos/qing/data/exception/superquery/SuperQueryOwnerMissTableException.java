/*
 * Code 1100026 (PREFIX + 26). The schema name is carried beside the message so a handler can name
 * the schema where the owner's report was missing.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * A super-query report of the owner was deleted or does not exist.
 */
public class SuperQueryOwnerMissTableException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 26;

    /**
     * Fixed at construction and read back through getSchemaName.
     */
    private final String schemaName;

    public SuperQueryOwnerMissTableException(String message, String schemaName) {
        super(message, CODE);
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
