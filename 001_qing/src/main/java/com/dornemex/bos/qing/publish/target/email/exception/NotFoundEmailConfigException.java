package com.dornemex.bos.qing.publish.target.email.exception;

/**
 * The email push config does not exist.
 */
public class NotFoundEmailConfigException extends EmailException {

    private static final long serialVersionUID = 1L;

    public NotFoundEmailConfigException() {
        super(ErrorCode.NOT_FOUND_EMAIL_CONFIG);
    }
}
