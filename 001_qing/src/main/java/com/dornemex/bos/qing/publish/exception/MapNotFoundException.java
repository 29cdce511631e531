package com.dornemex.bos.qing.publish.exception;

import com.dornemex.bos.qing.common.i18n.Messages;

/**
 * An outside reference of a schema names no map (it has no uid), so it cannot be saved.
 */
public class MapNotFoundException extends PublishException {

    private static final long serialVersionUID = 1L;

    public static final int MAP_NOT_FOUND = ErrorCode.PREFIX + 12;

    public MapNotFoundException() {
        super(Messages.getMLS("mapNotFound", "引用的地图不存在", Messages.ProjectName.QING_THEME), MAP_NOT_FOUND);
    }
}
