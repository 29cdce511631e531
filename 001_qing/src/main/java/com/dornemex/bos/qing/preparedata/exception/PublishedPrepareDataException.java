package com.dornemex.bos.qing.preparedata.exception;

/**
 * Preparing the data of a published model failed.
 */
public class PublishedPrepareDataException extends PrepareDataException {
    private static final long serialVersionUID = 1L;

    public PublishedPrepareDataException(Throwable e) {
        super(e, ErrorCode.PUBLISHED_EXCEPTION);
    }
}
