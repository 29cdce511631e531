/*
 * Plain holder of a message to send. MessageDomain reads every field when inserting and checks
 * only the receiver list itself.
 */
package com.dornemex.bos.qing.message.model.vo;

import com.dornemex.bos.qing.message.model.AppTypeEnum;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;

import java.util.List;

/**
 * A message to send: its title, kind and business, and the users who receive it.
 */
public class SaveMessageVo {

    /**
     * Level, type, app type and business type must all be set before saving, because
     * saveMessageNoTx calls name() or toPersistance() on each.
     */
    private MessageLevelTypeEnum messageLevel;
    private MessageTypeEnum messageType;
    /**
     * Stored as the message's title; this class does no length or blank check.
     */
    private String messageTitle;
    private String bizId;
    private AppTypeEnum appType;
    private BizTypeEnum bizType;
    /**
     * Must hold at least one id, or saving throws MessageParamErrorException. Each entry becomes
     * one unread receiver row, duplicates included.
     */
    private List<String> receiverIdList;

    public MessageLevelTypeEnum getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(MessageLevelTypeEnum messageLevel) {
        this.messageLevel = messageLevel;
    }

    public MessageTypeEnum getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageTypeEnum messageType) {
        this.messageType = messageType;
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

    public AppTypeEnum getAppType() {
        return appType;
    }

    public void setAppType(AppTypeEnum appType) {
        this.appType = appType;
    }

    public BizTypeEnum getBizType() {
        return bizType;
    }

    public void setBizType(BizTypeEnum bizType) {
        this.bizType = bizType;
    }

    public List<String> getReceiverIdList() {
        return receiverIdList;
    }

    public void setReceiverIdList(List<String> receiverIdList) {
        this.receiverIdList = receiverIdList;
    }
}
