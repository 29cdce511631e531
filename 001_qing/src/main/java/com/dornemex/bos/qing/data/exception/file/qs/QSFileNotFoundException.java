package com.dornemex.bos.qing.data.exception.file.qs;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The QS data file of an entity could not be found or opened.
 */
public class QSFileNotFoundException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 20;

    public QSFileNotFoundException(Throwable e) {
        super(e, CODE);
    }
}
