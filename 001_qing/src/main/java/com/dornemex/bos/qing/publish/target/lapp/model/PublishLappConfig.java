package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * The place of one light-app type in the publish dialog, a row of T_QING_PUB_LAPP_CONFIG.
 */
public class PublishLappConfig {

    private String id;

    private LappContext.AppType appType;

    /**
     * Higher numbers are listed first.
     */
    private int orderId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LappContext.AppType getAppType() {
        return appType;
    }

    public void setAppType(LappContext.AppType appType) {
        this.appType = appType;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
