package com.dornemex.bos.qing.manage.exception;

/**
 * Importing a theme package failed because its files do not fit in the user's file storage.
 */
public class ImportThemeFileSizeLimitException extends ImportThemeException {

    private static final long serialVersionUID = 1L;

    public ImportThemeFileSizeLimitException(Throwable e) {
        super(e, ErrorCode.IMPORT_THEME_FILE_SIZE_LIMIT);
    }
}
