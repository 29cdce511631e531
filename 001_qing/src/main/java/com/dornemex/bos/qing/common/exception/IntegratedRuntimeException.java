package com.dornemex.bos.qing.common.exception;

/**
 * An unchecked failure of a host platform call, such as a user the directory does not know.
 */
public class IntegratedRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IntegratedRuntimeException(String message) {
        super(message);
    }
}
