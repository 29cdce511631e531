package com.dornemex.bos.qing.dashboard.exception;

import java.io.IOException;

/**
 * A widget schema could not be kept in the temporary store while it is edited.
 */
public class ModelBookTemporaryStorageException extends DashboardException {

    private static final long serialVersionUID = 1L;

    public ModelBookTemporaryStorageException(IOException e) {
        super(e, ErrorCode.MODEL_BOOK_TEMPORARY_STORAGE);
    }
}
