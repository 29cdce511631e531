package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * The file is not an image the library can read.
 */
public class ImageTypeException extends QingImglibException {

    private static final long serialVersionUID = 1L;

    public ImageTypeException(String message) {
        super(message, ErrorCode.IMAGE_TYPE);
    }
}
