package com.dornemex.bos.qing.resource.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A stored file could not be read for download.
 */
public class DownloadFileException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public static final int DOWNLOAD_FILE_ERROR = 1500002;

    public DownloadFileException(Throwable e) {
        super(e, DOWNLOAD_FILE_ERROR);
    }
}
