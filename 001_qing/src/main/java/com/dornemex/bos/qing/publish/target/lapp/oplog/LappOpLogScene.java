/*
 * Enumerates the operation-log scene labels: push-detail logs and scheduled-push configuration for
 * three chat targets. Each constant wraps a multi-language bridge under the QING_THEME project,
 * and getValue returns that bridge's getMLS text, so callers get a display string rather than the
 * key.
 */
package com.dornemex.bos.qing.publish.target.lapp.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum LappOpLogScene {
    YZJ_PUSH_LOG(new MultiLangEnumBridge("yzjPushLog", "云之家推送明细", Messages.ProjectName.QING_THEME)),
    QYWX_PUSH_LOG(new MultiLangEnumBridge("qywxPushLog", "企业微信推送明细", Messages.ProjectName.QING_THEME)),
    DINGDING_PUSH_LOG(new MultiLangEnumBridge("dingdingPushLog", "钉钉推送明细", Messages.ProjectName.QING_THEME)),
    YZJ_PUSH_CONFIG(new MultiLangEnumBridge("yzjPushConfig", "云之家定时推送配置", Messages.ProjectName.QING_THEME)),
    WXQYH_PUSH_CONFIG(new MultiLangEnumBridge("wxqyhPushConfig", "企业微信定时推送配置", Messages.ProjectName.QING_THEME)),
    DINDDING_PUSH_CONFIG(new MultiLangEnumBridge("dinddingPushConfig", "钉钉定时推送配置", Messages.ProjectName.QING_THEME));

    /**
     * Set once by the constructor; each constant keeps its own bridge with its key and default
     * text.
     */
    private MultiLangEnumBridge value;

    private LappOpLogScene(MultiLangEnumBridge multiLangEnumBridge) {
        this.value = multiLangEnumBridge;
    }

    /**
     * Reads the text through getMLS on each call instead of caching a string on the constant.
     */
    public String getValue() {
        return this.value.getMLS();
    }
}
