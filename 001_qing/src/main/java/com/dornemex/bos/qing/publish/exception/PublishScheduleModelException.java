package com.dornemex.bos.qing.publish.exception;

/**
 * A stored schedule of a publish (thumbnail refresh) could not be read.
 */
public class PublishScheduleModelException extends PublishException {

    private static final long serialVersionUID = 1L;

    public static final int PUBLISH_SCHEDULE_MODEL = ErrorCode.PREFIX + 13;

    public PublishScheduleModelException(Throwable e) {
        super(e, PUBLISH_SCHEDULE_MODEL);
    }
}
