/*
 * Carries one pinned tab-bar row as plain fields with getters and setters, which identify the row,
 * the object it points to, its source and path kind, its position, its owner and when it was
 * created.
 */
package com.dornemex.bos.qing.workbench.model;

import java.util.Date;

/**
 * An item a user pinned to the tab bar (T_QING_WB_PINTAB): what it refers to, its kind and order.
 */
public class PinTabBarItemPO {

    private String id;

    /**
     * The id of the pinned object, which differs from id, the key of this row.
     */
    private String refId;

    private SourceEnum sourceEnum;

    private int pathType;

    /**
     * The item's position among the pins; the class does not check it for range or duplicates.
     */
    private int itemOrder;

    /**
     * The user who owns the pin.
     */
    private String userId;

    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public SourceEnum getSourceEnum() {
        return sourceEnum;
    }

    public void setSourceEnum(SourceEnum sourceEnum) {
        this.sourceEnum = sourceEnum;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
