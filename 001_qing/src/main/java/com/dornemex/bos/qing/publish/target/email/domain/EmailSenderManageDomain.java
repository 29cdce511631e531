/*
 * Manages email sender settings through an EmailSenderDao that is created on first use over the
 * shared executor. Reading returns the current user's sender. Saving inserts or updates inside a
 * transaction, and a connection test decrypts the password, then hands the sender to the
 * implementation chosen by its send type.
 */
package com.dornemex.bos.qing.publish.target.email.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.target.email.dao.EmailSenderDao;
import com.dornemex.bos.qing.publish.target.email.exception.EmailException;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.sender.EmailSenderFactory;
import com.dornemex.bos.qing.publish.target.email.sender.IEmailSender;
import com.dornemex.bos.qing.publish.target.email.util.RSAUtils;

import java.sql.SQLException;

public class EmailSenderManageDomain {

    private IDBExcuter dbExcuter;

    private QingContext qingContext;

    private ITransactionManagement tx;

    /**
     * Created on first use by getEmailSenderDao and reused afterwards.
     */
    private EmailSenderDao emailSenderDao;

    private EmailSenderDao getEmailSenderDao() {
        if (emailSenderDao == null) {
            emailSenderDao = new EmailSenderDao(dbExcuter);
        }
        return emailSenderDao;
    }

    public EmailSenderManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * 获取当前用户的发件人
     *
     * @return EmailSenderVO
     * @throws AbstractQingIntegratedException
     */
    public EmailSenderVO getUserEmailSender()
            throws AbstractQingIntegratedException, EmailException {
        try {
            // Looks up by the context's user id, and any SQLException is wrapped in
            // EmailException.
            return getEmailSenderDao().getUserEmailSender(qingContext.getUserId(), true);
        } catch (SQLException e) {
            throw new EmailException(e);
        }
    }

    /**
     * A null or empty id means a new sender: the current user id is stamped on it and the DAO's
     * new id is returned. Otherwise the row is updated and the given id is returned, so an id of
     * "abc" returns "abc". Updates keep whatever userId the VO already carries.
     */
    public String saveEmailSender(EmailSenderVO emailSender) throws EmailException, AbstractQingIntegratedException {
        try {
            tx.beginRequired();
            String id = emailSender.getId();
            if (emailSender.getId() == null || "".equals(emailSender.getId())) {
                emailSender.setUserId(qingContext.getUserId());
                id = getEmailSenderDao().insert(emailSender);
            } else {
                getEmailSenderDao().update(emailSender);
            }
            return id;
        } catch (SQLException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }
    
    public void connectTest(EmailSenderVO emailSender) throws EmailException {
    	//连接测试时,传过来的密码已经加密,连接测试时要把密码解密,否则会导致测试连接失败.
        String pwd = RSAUtils.decryptByPrivateKey(emailSender.getPwd(), EmailSenderVO.RSAPRIVATEDECRYPT);
        // Overwrites the password on the passed object, so after the call the caller's VO holds
        // the decrypted value.
        emailSender.setPwd(pwd);
    	// The implementation is chosen by the sender's send type.
    	IEmailSender sender = EmailSenderFactory.getInstance(emailSender.getSendType());
    	sender.connectTest(emailSender);
    }

	public EmailSenderVO getEmailSenderById(String senderId, String userId)
					throws AbstractQingIntegratedException, SQLException {
		// Runs without a transaction and lets SQLException through unwrapped, unlike
		// getUserEmailSender.
		return getEmailSenderDao().getEmailSenderById(senderId, userId);
		
	}
}
