package com.dornemex.bos.qing.handover.exception;

/**
 * The recipient's file store would exceed its quota with the files handed over.
 */
public class HandOverQingFileStorageLimitException extends HandOverException {
    private static final long serialVersionUID = 1L;

    public HandOverQingFileStorageLimitException() {
        super(ErrorCode.HAND_OVER_QING_FILE_STORAGE_LIMIT);
    }
}
