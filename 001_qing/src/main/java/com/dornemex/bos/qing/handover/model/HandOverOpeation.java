/*
 * A plain mutable bean with no checks: each field is stored and returned exactly as given.
 */
package com.dornemex.bos.qing.handover.model;

/**
 * One handover operation: who handed whose content to whom, a row of T_QING_HO_OPERATION.
 */
public class HandOverOpeation {

    /**
     * creatorId is whoever ran the operation; it can differ from fromUserId, the owner whose
     * content moved.
     */
    private String creatorId;
    private String fromUserId;
    private String toUserId;

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
