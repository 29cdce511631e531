package com.dornemex.bos.qing.publish.exception;

/**
 * The current user may not view or operate the publish.
 */
public class PublishNoPermissionException extends PublishException {

    private static final long serialVersionUID = 1L;

    public PublishNoPermissionException() {
        super(ErrorCode.PUBLISH_NO_PERMISSION);
    }
}
