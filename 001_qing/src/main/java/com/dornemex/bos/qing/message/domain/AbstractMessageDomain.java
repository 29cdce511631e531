package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

import java.sql.SQLException;

/**
 * The base of each business's message detail: builds the detail of one of its messages for a
 * receiver.
 */
public abstract class AbstractMessageDomain {

    protected QingContext context;
    protected IDBExcuter dbExcuter;
    protected ITransactionManagement tx;

    public AbstractMessageDomain(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.context = context;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    public abstract AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId)
            throws AbstractQingIntegratedException, SQLException;

    /**
     * Copies the fields every message has into the detail, with the receiver it is built for.
     */
    protected void setBaseMessageVo(AbstractMessageDetailVO messageDetailVO, MessagePO messagePO, String userId) {
        messageDetailVO.setMessageId(messagePO.getMessageId());
        messageDetailVO.setMessageTitle(messagePO.getMessageTitle());
        messageDetailVO.setBizId(messagePO.getBizId());
        messageDetailVO.setBizType(messagePO.getBizType());
        messageDetailVO.setSenderId(messagePO.getSenderId());
        messageDetailVO.setSendDate(messagePO.getSendDate().getTime());
        messageDetailVO.setReceiverId(userId);
    }
}
