/*
 * Holds the multi-language parameter templates used in map operation log text.
 */
package com.dornemex.bos.qing.map.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum MapOpLogParam {
    /**
     * The templates differ in placeholder count: SINGLE_PARAM has one $param, RENAME_PARAM two and
     * MOVE_PARAM three, so each expects that many values.
     */
    SINGLE_PARAM(new MultiLangEnumBridge("singleParam", "“$param”",
            Messages.ProjectName.QING_THEME)),
    RENAME_PARAM(new MultiLangEnumBridge("renameParam", "“$param”名称为“$param”",
            Messages.ProjectName.QING_THEME)),
    MOVE_PARAM(new MultiLangEnumBridge("moveParam", "“$param”由“$param”到“$param”",
            Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge value;

    MapOpLogParam(MultiLangEnumBridge multiLangEnumBridge) {
        this.value = multiLangEnumBridge;
    }

    public String getValue() {
        return this.value.getMLS();
    }
}
