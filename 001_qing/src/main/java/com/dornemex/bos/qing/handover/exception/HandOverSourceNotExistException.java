package com.dornemex.bos.qing.handover.exception;

/**
 * The theme to hand over no longer exists.
 */
public class HandOverSourceNotExistException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public HandOverSourceNotExistException() {
        super(ErrorCode.HAND_OVER_SOURCE_NOT_EXIST);
    }
}
