package com.dornemex.bos.qing.macro.exception;

/**
 * A common macro of that uid is already stored.
 */
public class MacroDuplicateUidException extends QingMacroException {
    private static final long serialVersionUID = 1L;

    public MacroDuplicateUidException() {
        super(PREFIX + 2);
    }
}
