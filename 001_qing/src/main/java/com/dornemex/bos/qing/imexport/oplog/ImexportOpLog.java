/*
 * Lists the directory descriptions used in import and export operation logs, each built from a
 * multilingual key and a default text in which $param marks a value to fill in. Each constant is
 * one shared instance, so a scene or parameter description set on it is seen by every later user
 * of that constant until it is set again.
 */
package com.dornemex.bos.qing.imexport.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum ImexportOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("exportOpLogEmptyDir", "", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_GROUP_DIR(new MultiLangEnumBridge("exportOpLogQingAnalysisGroupDir", "（轻分析分类“$param”）", Messages.ProjectName.QING_THEME)),
    QING_ANALYSIS_GROUPS_DIR(new MultiLangEnumBridge("exportOpLogQingAnalysisGroupsDir", "（轻分析分类“$param”）等$param个业务主题或仪表板", Messages.ProjectName.QING_THEME));
    
    private MultiLangEnumBridge multiLangEnumBridge;
    private String logScene;
    private String paramsDesc;
    
    private ImexportOpLog(MultiLangEnumBridge multiLangEnumBridge) {
        this.multiLangEnumBridge = multiLangEnumBridge;
        this.paramsDesc = "“$param”"; // 日志参数描述
    }

    public String getDirDesc() {
        // Returns the text resolved by the multilingual bridge rather than a fixed string.
        return multiLangEnumBridge.getMLS();
    }
    
    // 设置记录日志所属的场景描述
    public void setLogScene(String logScene) {
        this.logScene = logScene;
    }
    
    // 获取记录日志所属的场景描述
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
