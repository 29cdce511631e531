/*
 * Groups one handover operation with the items it moved, so a receiver's message can list them. A
 * plain mutable bean with no checks.
 */
package com.dornemex.bos.qing.handover.model;

import java.util.List;

/**
 * An unread handover operation of a message receiver, with what it handed over.
 */
public class HandOverRecordOperationVO {

    private String operationId;
    private String toUserId;
    private String fromUserId;
    private String creatorId;
    /**
     * Links the operation to the message that reports it to the receiver.
     */
    private String messageId;
    /**
     * Only operationId and messageId have getters; the remaining fields, this list included, are
     * set and never read back in this class.
     */
    private List<HandOverRecordDataVO> handOverRecordDatas;

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setHandOverRecordDatas(List<HandOverRecordDataVO> handOverRecordDatas) {
        this.handOverRecordDatas = handOverRecordDatas;
    }
}
