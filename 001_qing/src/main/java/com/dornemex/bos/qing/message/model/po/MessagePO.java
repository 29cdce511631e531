/*
 * Plain holder of one stored message's fields, which AbstractMessageDomain copies into the detail
 * a receiver sees.
 */
package com.dornemex.bos.qing.message.model.po;

import java.util.Date;

/**
 * A stored message, a row of T_QING_MESSAGE.
 */
public class MessagePO {

    private String messageId;
    private String messageTitle;
    private String bizId;
    /**
     * The stored business-type text, such as "1" or "handOver" from BizTypeEnum, not the enum
     * itself.
     */
    private String bizType;
    private String senderId;
    /**
     * Must be non-null when a detail is built, because setBaseMessageVo calls getTime on it to
     * store milliseconds.
     */
    private Date sendDate;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }
}
