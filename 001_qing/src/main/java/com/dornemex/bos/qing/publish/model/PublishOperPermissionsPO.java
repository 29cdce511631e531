/*
 * One stored row of denied operations. CommonPublishDomain.judgePublishOperAuth loads every row of
 * a publish and refuses a non-creator when any row's value shares a bit with the requested
 * OperCodeEnum.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * A row of T_QING_PUB_OPER_PERMISSIONS: the operations denied on a publish for one type.
 */
public class PublishOperPermissionsPO {

    private String publishId;

    private String type;

    /**
     * A bit set checked with a bitwise AND. For example, 3 & card_timepush (2) gives 2, so card
     * pushes are refused; a value of 1 would refuse only analysis_timepush.
     */
    private Integer noOperAuthValue;

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNoOperAuthValue() {
        return noOperAuthValue;
    }

    public void setNoOperAuthValue(Integer noOperAuthValue) {
        this.noOperAuthValue = noOperAuthValue;
    }
}
