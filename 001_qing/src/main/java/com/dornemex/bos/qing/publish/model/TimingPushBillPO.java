package com.dornemex.bos.qing.publish.model;

/**
 * The bill filter of a timed push config and its control key, kept in T_QING_PUSH_BILL.
 */
public class TimingPushBillPO {

    private String configId;

    private String ctrKey;

    private byte[] filterContent;

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getCtrKey() {
        return ctrKey;
    }

    public void setCtrKey(String ctrKey) {
        this.ctrKey = ctrKey;
    }

    public byte[] getFilterContent() {
        return filterContent;
    }

    public void setFilterContent(byte[] filterContent) {
        this.filterContent = filterContent;
    }
}
