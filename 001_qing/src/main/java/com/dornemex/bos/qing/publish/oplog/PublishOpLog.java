package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * Operation-log kinds of publishes and pushes. The constants are shared instances: a scene set on
 * one is what the next log of it reads; a template serves the one log it was set for, after which
 * the constant falls back to the single-parameter one.
 */
public enum PublishOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("emptyDir", "", Messages.ProjectName.QING_THEME)),
    EMAIL_PUSH_LOG_DIR(new MultiLangEnumBridge("emailPushLogDir", "（邮件定时推送配置“$param”）", Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge dirDesc;

    private PublishOpLogScene logScene;

    private PublishOpLogParam paramsDesc;

    private PublishOpLog(MultiLangEnumBridge dirDesc) {
        this.dirDesc = dirDesc;
        this.paramsDesc = PublishOpLogParam.SINGLE_PARAM;
    }

    public String getDirDesc() {
        return this.dirDesc.getMLS();
    }

    public void setLogScene(PublishOpLogScene logScene) {
        this.logScene = logScene;
    }

    public String getLogScene() {
        return this.logScene.getValue();
    }

    public void setParamsDesc(PublishOpLogParam paramsDesc) {
        this.paramsDesc = paramsDesc;
    }

    public String getParamsDesc() {
        String paramsDesc = this.paramsDesc.getValue();
        this.paramsDesc = PublishOpLogParam.SINGLE_PARAM;
        return paramsDesc;
    }
}
