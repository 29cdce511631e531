package com.dornemex.bos.qing.publish.exception;

/**
 * The publish that a push is attached to no longer exists.
 */
public class PublishSourcePublishNotExistException extends PublishException {

    private static final long serialVersionUID = 1L;

    public PublishSourcePublishNotExistException() {
        super(ErrorCode.SOURCE_PUBLISH_NOT_EXIST);
    }
}
