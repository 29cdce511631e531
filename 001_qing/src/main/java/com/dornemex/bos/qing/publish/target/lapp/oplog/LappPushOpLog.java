/*
 * Op-log constants for scheduled pushes, each holding a directory description whose default text
 * carries a $param placeholder. EMPTY_DIR has an empty default text. Besides that fixed
 * description, every constant has two mutable fields, the scene and the parameter description.
 * Because enum constants are single JVM-wide instances, values set on them are seen by every later
 * caller.
 */
package com.dornemex.bos.qing.publish.target.lapp.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum LappPushOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("emptyDir", "", Messages.ProjectName.QING_THEME)),
    YZJ_PUSH_LOG_DIR(new MultiLangEnumBridge("yzjPushLogDir", "（云之家定时推送配置”$param“）", Messages.ProjectName.QING_THEME)),
    QYWX_PUSH_LOG_DIR(new MultiLangEnumBridge("qywxPushLogDir", "（企业微信定时推送配置”$param“）", Messages.ProjectName.QING_THEME)),
    DINGDING_PUSH_LOG_DIR(new MultiLangEnumBridge("dingdingPushLogDir", "（钉钉定时推送配置”$param“）", Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge dirDesc;
    /**
     * Starts null and is filled only through setLogScene, so getLogScene fails with a
     * NullPointerException until a scene has been set.
     */
    private LappOpLogScene logScene;
    /**
     * Defaults to the quoted $param placeholder, and setParamsDesc overwrites it for the shared
     * constant.
     */
    private String paramsDesc;

    private LappPushOpLog(MultiLangEnumBridge dirDesc) {
        this.dirDesc = dirDesc;
        this.paramsDesc = "“$param”";
    }

    public String getDirDesc() {
        return this.dirDesc.getMLS();
    }

    public void setLogScene(LappOpLogScene logScene) {
        this.logScene = logScene;
    }

    public String getLogScene() {
        return this.logScene.getValue();
    }

    public void setParamsDesc(String paramsDesc) {
        this.paramsDesc = paramsDesc;
    }

    public String getParamsDesc() {
        return this.paramsDesc;
    }
}
