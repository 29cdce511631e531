/*
 * Writes and updates message-centre rows through the injected executor. saveMessageNoTx inserts
 * one message row, sent by the current user at the current time, and then one unread receiver row
 * per receiver in a single batch. saveMessageWithTx wraps that call in begin, rollback on failure,
 * and end. The read update sets the flag for one receiver across a list of message ids.
 */
package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.message.exception.MessageParamErrorException;
import com.dornemex.bos.qing.message.model.vo.SaveMessageVo;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The message centre: messages from the current user to receivers (T_QING_MESSAGE), one
 * receiver row each with its read flag (T_QING_MESSAGE_RECEIVER_REL, '0' unread, '1' read).
 */
public class MessageDomain {

    private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;

    public MessageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    /**
     * Saves the message, unread by each receiver, in the caller's transaction.
     */
    public void saveMessageNoTx(SaveMessageVo saveMessageVo) throws SQLException, MessageParamErrorException {
        // Checked before any id is generated or row written, so a message without receivers leaves
        // nothing behind.
        if (CollectionUtils.isEmpty(saveMessageVo.getReceiverIdList())) {
            throw new MessageParamErrorException();
        }
        String messageId = dbExcuter.genStringId("T_QING_MESSAGE");
        // Level, type and app type are stored by enum name, and the business type by its own
        // stored value (for example "handOver"). A null in any of these fails here, before the
        // insert runs.
        dbExcuter.execute("INSERT INTO T_QING_MESSAGE (FID, FTITLE, FLEVEL, FTYPE, FAPPTYPE, FBIZID, FBIZTYPE, FSENDERID, FSENDDATE)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { messageId, saveMessageVo.getMessageTitle(),
                saveMessageVo.getMessageLevel().name(), saveMessageVo.getMessageType().name(), saveMessageVo.getAppType().name(),
                saveMessageVo.getBizId(), saveMessageVo.getBizType().toPersistance(), qingContext.getUserId(), new Date() });
        List<Object[]> receivers = new ArrayList<Object[]>();
        for (String receiverId : saveMessageVo.getReceiverIdList()) {
            // Each receiver row gets its own generated id; duplicate receiver ids in the list
            // produce duplicate rows.
            receivers.add(new Object[] { dbExcuter.genStringId("T_QING_MESSAGE_RECEIVER_REL"), messageId, receiverId, "0" });
        }
        dbExcuter.executeBatch("INSERT INTO T_QING_MESSAGE_RECEIVER_REL (FID, FMESSAGEID, FRECEVIERID, FISREAD) VALUES (?, ?, ?, ?)",
                receivers);
    }

    /**
     * Saves the message in a transaction of its own, or in the caller's when there is one.
     */
    public void saveMessageWithTx(SaveMessageVo saveMessageVo) throws SQLException, MessageParamErrorException {
        // A SQLException or MessageParamErrorException marks the transaction for rollback and is
        // rethrown, and end runs in every case.
        tx.beginRequired();
        try {
            saveMessageNoTx(saveMessageVo);
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } catch (MessageParamErrorException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Marks the given messages read by the receiver.
     */
    public void updateToHasReadByReceiverIdAndBizType(String receiverId, List<String> messageIds)
            throws SQLException, MessageParamErrorException {
        // A blank receiver or an empty id list is rejected before any SQL runs.
        if (StringUtils.isBlank(receiverId) || CollectionUtils.isEmpty(messageIds)) {
            throw new MessageParamErrorException();
        }
        // Parameter order must match the SQL: the receiver first, then the ids in list order for
        // the IN placeholders. For example, receiver u1 with ids [m1, m2] gives [u1, m1, m2], and
        // the builder is sized to 2.
        List<Object> params = new ArrayList<Object>(messageIds.size() + 1);
        params.add(receiverId);
        params.addAll(messageIds);
        dbExcuter.execute("UPDATE T_QING_MESSAGE_RECEIVER_REL SET FISREAD = '1' WHERE FRECEVIERID = ? AND "
                + new InSqlConditionBuilder(messageIds.size()).build("FMESSAGEID"), params.toArray());
    }
}
