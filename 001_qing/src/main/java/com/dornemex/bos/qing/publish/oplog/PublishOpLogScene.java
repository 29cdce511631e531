/*
 * Scene labels for publish and push operation logs, each the text of a multi-language bridge.
 * PublishOpLog keeps one of these per thread and reads its text through getValue when a log is
 * written.
 */
package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

/**
 * Scene labels of publish and push operation logs.
 */
public enum PublishOpLogScene {
    /**
     * Email has two scenes, one for its timed push config and one for push details. Each robot
     * target below has only a config scene.
     */
    EMAIL_PUSH_CONFIG(new MultiLangEnumBridge("emailPushConfig", "邮件定时推送配置", Messages.ProjectName.QING_THEME)),
    EMAIL_PUSH_LOG(new MultiLangEnumBridge("emailPushLog", "邮件推送明细", Messages.ProjectName.QING_THEME)),
    YZJ_PUSH_CONFIG(new MultiLangEnumBridge("yzjPushConfig", "云之家定时推送配置", Messages.ProjectName.QING_THEME)),
    WXQYH_PUSH_CONFIG(new MultiLangEnumBridge("wxqyhPushConfig", "企业微信定时推送配置", Messages.ProjectName.QING_THEME)),
    DINDDING_PUSH_CONFIG(new MultiLangEnumBridge("dinddingPushConfig", "钉钉定时推送配置", Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge value;

    private PublishOpLogScene(MultiLangEnumBridge value) {
        this.value = value;
    }

    public String getValue() {
        return this.value.getMLS();
    }
}
