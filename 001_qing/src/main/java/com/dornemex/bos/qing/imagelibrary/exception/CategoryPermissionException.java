package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * The user may not change public categories.
 */
public class CategoryPermissionException extends QingImglibException {

    private static final long serialVersionUID = 1L;

    public CategoryPermissionException(String message) {
        super(message, ErrorCode.CATEGORY_PERMISSION);
    }
}
