package com.dornemex.bos.qing.macro.exception;

/**
 * A common macro of that name is already stored.
 */
public class MacroDuplicateNameException extends QingMacroException {
    private static final long serialVersionUID = 1L;

    public MacroDuplicateNameException() {
        super(PREFIX + 3);
    }
}
