package com.dornemex.bos.qing.handover.model;

/**
 * One entry of an item's handover history: when, by whom, from whom and to whom.
 */
public class HandOverRecordVO {

    private Long createTime;
    private String creatorId;
    private String fromUserId;
    private String toUserId;

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
