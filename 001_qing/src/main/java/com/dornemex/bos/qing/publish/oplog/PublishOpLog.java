package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * Operation-log kinds of publishes and pushes. The constants are shared instances, so the scene
 * and the template set on one are kept per thread: a scene set on one is what the next log of it
 * in that thread reads; a template serves the one log it was set for, after which the constant
 * falls back to the single-parameter one.
 */
public enum PublishOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("emptyDir", "", Messages.ProjectName.QING_THEME)),
    EMAIL_PUSH_LOG_DIR(new MultiLangEnumBridge("emailPushLogDir", "（邮件定时推送配置“$param”）", Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge dirDesc;

    private final ThreadLocal<PublishOpLogScene> logScene = new ThreadLocal<PublishOpLogScene>();

    private final ThreadLocal<PublishOpLogParam> paramsDesc = new ThreadLocal<PublishOpLogParam>();

    private PublishOpLog(MultiLangEnumBridge dirDesc) {
        this.dirDesc = dirDesc;
    }

    public String getDirDesc() {
        return this.dirDesc.getMLS();
    }

    public void setLogScene(PublishOpLogScene logScene) {
        this.logScene.set(logScene);
    }

    public String getLogScene() {
        return this.logScene.get().getValue();
    }

    public void setParamsDesc(PublishOpLogParam paramsDesc) {
        this.paramsDesc.set(paramsDesc);
    }

    public String getParamsDesc() {
        PublishOpLogParam paramsDesc = this.paramsDesc.get();
        this.paramsDesc.remove();
        return (paramsDesc == null ? PublishOpLogParam.SINGLE_PARAM : paramsDesc).getValue();
    }
}
