package com.dornemex.bos.qing.handover.exception;

/**
 * Another handover of the same owner's content is running.
 */
public class IsInHandOveringException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public IsInHandOveringException() {
        super(ErrorCode.IS_IN_HAND_OVERING);
    }
}
