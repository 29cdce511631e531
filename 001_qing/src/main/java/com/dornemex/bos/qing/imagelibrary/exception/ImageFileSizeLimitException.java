package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * The image does not fit in the user's file storage.
 */
public class ImageFileSizeLimitException extends QingImglibException {

    private static final long serialVersionUID = 1L;

    public ImageFileSizeLimitException(String message) {
        super(message, ErrorCode.IMAGE_FILE_SIZE_LIMIT);
    }
}
