package com.dornemex.bos.qing.message.model.vo;

/**
 * The detail of a message as its receiver sees it: the fields every message has, extended by
 * each business with its own.
 */
public abstract class AbstractMessageDetailVO {

    private String messageId;
    private String messageTitle;
    private String bizId;
    private String bizType;
    private String senderId;
    private long sendDate;
    private String receiverId;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }
}
