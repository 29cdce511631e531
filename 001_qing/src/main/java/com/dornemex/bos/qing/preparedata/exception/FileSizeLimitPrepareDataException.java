package com.dornemex.bos.qing.preparedata.exception;

/**
 * Extracted data passed the size limit of its data file.
 */
public class FileSizeLimitPrepareDataException extends PrepareDataException {
    private static final long serialVersionUID = 1L;

    public FileSizeLimitPrepareDataException(Throwable e) {
        super(e, ErrorCode.FILE_SIZE_LIMIT);
    }
}
