package com.dornemex.bos.qing.workbench.model;

/**
 * 
 * <br>
 * Description:操作对象源
 */
public enum SourceEnum {

    /**
     * 主题模型
     */
    subject,
    /**
     * 表单
     */
    bill,
    /**
     * 分析看板
     */
    dashboard,
    /**
     * 快速表
     */
    report,
    /**
     * 管控看板
     */
    control,
    /**
     * 复杂表
     */
    extreport,
    /**
     * 智能工作室
     */
    workbench,
    /**
     * 全部
     */
    all,
    /**
     * 指标
     */
    metric
}
