package com.dornemex.bos.qing.message.exception;

/**
 * A message centre call lacks a value it needs, such as the receivers of a message.
 */
public class MessageParamErrorException extends MessageException {
    private static final long serialVersionUID = 1L;

    public MessageParamErrorException() {
        super(ErrorCode.MESSAGE_PARAM_ERROR);
    }
}
