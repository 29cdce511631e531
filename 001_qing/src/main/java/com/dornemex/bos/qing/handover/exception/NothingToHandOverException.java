package com.dornemex.bos.qing.handover.exception;

/**
 * The owner has no publish or push left for the source to hand over.
 */
public class NothingToHandOverException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public NothingToHandOverException() {
        super(ErrorCode.NOTHING_TO_HAND_OVER);
    }
}
