package com.dornemex.bos.qing.handover.exception;

/**
 * The current user is not a Qing administrator and may not hand content over.
 */
public class HandOverNoPermissionException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public HandOverNoPermissionException() {
        super(ErrorCode.HAND_OVER_NO_PERMISSION);
    }
}
