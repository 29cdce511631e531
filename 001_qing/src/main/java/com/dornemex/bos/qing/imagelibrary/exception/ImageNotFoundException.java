package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * The image file is not in the image library.
 */
public class ImageNotFoundException extends QingImglibException {

    private static final long serialVersionUID = 1L;

    public ImageNotFoundException(String message) {
        super(message, ErrorCode.IMAGE_NOT_FOUND);
    }
}
