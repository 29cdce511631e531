package com.dornemex.bos.qing.publish.exception;

import com.dornemex.bos.qing.common.i18n.Messages;

/**
 * The publish (or push config) asked for no longer exists.
 */
public class PublishNotFoundException extends PublishException {

    private static final long serialVersionUID = 1L;

    public static final int PUBLISH_NOT_FOUND = ErrorCode.PREFIX + 11;

    public PublishNotFoundException() {
        super(Messages.getMLS("publishNotFound", "发布内容不存在", Messages.ProjectName.QING_THEME), PUBLISH_NOT_FOUND);
    }
}
