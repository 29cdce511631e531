package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * A category of that name already exists at that level.
 */
public class CategoryDuplicateNameException extends QingImglibException {

    private static final long serialVersionUID = 1L;

    public CategoryDuplicateNameException(String message) {
        super(message, ErrorCode.CATEGORY_DUPLICATE_NAME);
    }
}
