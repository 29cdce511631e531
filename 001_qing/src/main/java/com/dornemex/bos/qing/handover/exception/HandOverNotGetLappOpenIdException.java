package com.dornemex.bos.qing.handover.exception;

/**
 * The recipient has no light-app account for the app a light-app publish belongs to.
 */
public class HandOverNotGetLappOpenIdException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public HandOverNotGetLappOpenIdException() {
        super(ErrorCode.HAND_OVER_NOT_GET_LAPP_OPEN_ID);
    }
}
