/*
 * Parameter templates for publish and push operation logs. Each constant wraps a multi-language
 * bridge, and getValue returns that bridge's text for the current language, with "$param" places
 * to fill. PublishOpLog falls back to SINGLE_PARAM when a thread has no template set.
 */
package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

/**
 * Parameter templates of publish and push operation logs, with "$param" places.
 */
public enum PublishOpLogParam {
    SINGLE_PARAM(new MultiLangEnumBridge("singleParam", "“$param”", Messages.ProjectName.QING_THEME)),
    /**
     * RENAME_PARAM has two "$param" places; each of the other three constants has one.
     */
    RENAME_PARAM(new MultiLangEnumBridge("renameParam", "“$param”名称为“$param”", Messages.ProjectName.QING_THEME)),
    INFO_PARAM(new MultiLangEnumBridge("infoParam", "“$param”配置信息", Messages.ProjectName.QING_THEME)),
    PUSH_SCHEMA_PARAM(new MultiLangEnumBridge("pushSchemaParam", "“$param”推送内容", Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge value;

    private PublishOpLogParam(MultiLangEnumBridge value) {
        this.value = value;
    }

    public String getValue() {
        return this.value.getMLS();
    }
}
