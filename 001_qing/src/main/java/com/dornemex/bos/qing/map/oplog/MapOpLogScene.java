/*
 * Names the two kinds of object a map operation log entry can concern, each as a multi-language
 * text; getValue returns the bridge's getMLS result.
 */
package com.dornemex.bos.qing.map.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum MapOpLogScene {
    MAP(new MultiLangEnumBridge("map", "地图",
            Messages.ProjectName.QING_THEME)),
    MAP_GROUP(new MultiLangEnumBridge("mapGroup", "地图库分类",
            Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge value;

    MapOpLogScene(MultiLangEnumBridge multiLangEnumBridge) {
        this.value = multiLangEnumBridge;
    }

    public String getValue() {
        return this.value.getMLS();
    }
}
