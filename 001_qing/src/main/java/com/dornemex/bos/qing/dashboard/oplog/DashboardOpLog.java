/*
 * Enumerates localized directory descriptions for operation-log entries. Each constant wraps a
 * MultiLangEnumBridge whose key and default Chinese text contain $param placeholders for a group,
 * push-scheme or publish-target name. getDirDesc resolves that text, while logScene and paramsDesc
 * are mutable fields held on the constant itself.
 */
package com.dornemex.bos.qing.dashboard.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum DashboardOpLog implements IOpLogConstant {
    /**
     * Unlike the other constants, this one carries an empty default text.
     */
    EMPTY_DIR(new MultiLangEnumBridge("opLogEmptyDir", "", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_GROUP_DIR(new MultiLangEnumBridge("opLogQingAnalysisGroupDir",
            "（轻分析分类“$param”）", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_EMIAL_GROUP_DIR(new MultiLangEnumBridge("opLogQingAnalysisEmailGroupDir",
            "（轻分析分类“$param”）的邮件推送方案”$param“", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_YZJ_GROUP_DIR(new MultiLangEnumBridge("opLogQingAnalysisYZJGroupDir",
            "（轻分析分类“$param”）的云之家推送方案”$param“", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_QYWX_GROUP_DIR(new MultiLangEnumBridge("opLogQingAnalysisQYWXGroupDir",
            "（轻分析分类“$param”）的企业微信推送方案”$param“", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_DD_GROUP_DIR(new MultiLangEnumBridge("opLogQingAnalysisDDGroupDir",
            "（轻分析分类“$param”）的钉钉推送方案”$param“", Messages.ProjectName.QING_THEME)),
    APPMENU_PUBLISH_RECORD_DIR(new MultiLangEnumBridge("opLogAppMenuPublishRecordDir",
            "（应用菜单：“$param”）", Messages.ProjectName.QING_THEME)),
    LAPP_PUBLISH_RECORD_DIR(new MultiLangEnumBridge("opLogLappPublishRecordDir",
            "（移动轻应用：“$param”）", Messages.ProjectName.QING_THEME)),
    CARD_PUBLISH_RECORD_DIR(new MultiLangEnumBridge("opLogCardPublishRecordDir",
            "（卡片库：“$param”）", Messages.ProjectName.QING_THEME)),
    ANALYSIS_CENTER_PUBLISH_RECORD_DIR(new MultiLangEnumBridge("opLogAnalysisCenterPublishRecordDir",
            "（数据工作台：“$param”）", Messages.ProjectName.QING_THEME));

    private MultiLangEnumBridge value;
    private String logScene;
    private String paramsDesc;

    /**
     * Every constant starts with the same single-placeholder paramsDesc, which setParamsDesc can
     * replace.
     */
    private DashboardOpLog(MultiLangEnumBridge enumValue) {
        this.value = enumValue;
        paramsDesc = "“$param”";
    }

    /**
     * Fetches the text through the bridge on each call; nothing is cached in the enum.
     */
    public String getDirDesc() {
        return value.getMLS();
    }

    /**
     * Enum constants are single shared instances, so a value set here is seen by every later user
     * of this constant until it is set again.
     */
    public void setLogScene(String logScene) {
        this.logScene = logScene;
    }

    public String getLogScene() {
        return logScene;
    }

    public void setParamsDesc(String paramsDesc) {
        this.paramsDesc = paramsDesc;
    }

    public String getParamsDesc() {
        return paramsDesc;
    }
}
