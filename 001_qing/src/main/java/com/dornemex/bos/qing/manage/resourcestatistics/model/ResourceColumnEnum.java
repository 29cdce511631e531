package com.dornemex.bos.qing.manage.resourcestatistics.model;

/**
 * 表格管理权限列枚举
 */
public enum ResourceColumnEnum {
    dsb,        //数据集
    subject,    //主题
    publish,    //仪表板
    exPublish,  //外部发布
    pushConfig, //推送配置
    subOrdsb,   //主题分组或数据集分组
    /**
     * allType covers every kind listed above rather than a single one.
     */
    allType;    //所有类型
}
