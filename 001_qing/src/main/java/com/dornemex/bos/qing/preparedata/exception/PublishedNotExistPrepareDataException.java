package com.dornemex.bos.qing.preparedata.exception;

/**
 * The published model behind the data no longer exists or may not be read.
 */
public class PublishedNotExistPrepareDataException extends PrepareDataException {
    private static final long serialVersionUID = 1L;

    public PublishedNotExistPrepareDataException(Throwable e) {
        super(e, ErrorCode.PUBLISHED_NOT_EXIST);
    }
}
