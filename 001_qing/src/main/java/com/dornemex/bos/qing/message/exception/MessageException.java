/*
 * Base system exception of the message centre that carries only an error code; its constructor is
 * protected, so only subclasses create it.
 */
package com.dornemex.bos.qing.message.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A message centre call failed.
 */
public class MessageException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    protected MessageException(int errorCode) {
        super(errorCode);
    }
}
