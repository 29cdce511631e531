/*
 * Reads and writes a user's saved sender settings in T_QING_PUB_EMAIL_SENDER through the injected
 * IDBExcuter. Writes store the password only in FPASSWORD, as the bytes of
 * AESUtil.aesByString(pwd, 1). Reads prefer FPASSWORD, decoded from UTF-8 bytes by
 * getStringFromBlob, and fall back to FPWD when it is null or empty. That value goes through
 * AESUtil.aesByString(..., 2) and then, where asked, RSA decryption with the private key. Each
 * read maps only the first result row to an EmailSenderVO and returns null when there is none.
 */
package com.dornemex.bos.qing.publish.target.email.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.publish.target.email.model.EmailSendTypeEnum;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.util.RSAUtils;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 页面上使用的关于发件人的定时配置数据的增改删
 *
 */
public class EmailSenderDao {
    /**
     * Runs every statement and generates ids; set once in the constructor.
     */
    private IDBExcuter dbExcuter;

    public EmailSenderDao(IDBExcuter dbExcuter){
        this.dbExcuter = dbExcuter;
    }

    public String genStringId() {
        // Ids come from the executor, keyed by the sender table name; insert calls this to assign
        // FID.
        return this.dbExcuter.genStringId("T_QING_PUB_EMAIL_SENDER");
    }

    /**
     * 根据创建定时任务的用户id获取该用户保存的发件人信息
     */
    public EmailSenderVO getUserEmailSender(String userId, final boolean decryptPWD) throws SQLException, AbstractQingIntegratedException {
        // Only FUSERID is matched, so if a user has several sender rows the handler keeps
        // whichever the database returns first.
        String sql = "SELECT FID,FNAME,FACCOUNT,FPWD,FSMTPHOST,FISSSL,FPORT,FPASSWORD,FSENDTYPE FROM T_QING_PUB_EMAIL_SENDER WHERE FUSERID=?";
        ArrayList<Object> queryValue = new ArrayList<>();
        queryValue.add(userId);
        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<EmailSenderVO>() {
            @Override
            public EmailSenderVO handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    EmailSenderVO emailSender = new EmailSenderVO();
                    emailSender.setId(rs.getString("FID"));
                    emailSender.setName(rs.getString("FNAME"));
                    emailSender.setAccount(rs.getString("FACCOUNT"));


                    // FPWD is read but never written by this class, so it matters only for rows
                    // whose FPASSWORD is null or empty; any non-empty FPASSWORD wins.
                    String pwd = rs.getString("FPWD");
                    String fpassword = getStringFromBlob("FPASSWORD", rs);
                    if (fpassword != null && !fpassword.isEmpty()) {
                        pwd = fpassword;
                    }
                    // With decryptPWD false the VO keeps the output of this AES step and the RSA
                    // private-key step below is skipped.
                    pwd = AESUtil.aesByString(pwd, 2);
                    if (decryptPWD) {
                        pwd = RSAUtils.decryptByPrivateKey(pwd, EmailSenderVO.RSAPRIVATEDECRYPT);
                    }
                    emailSender.setPwd(pwd);


                    emailSender.setSmtpHost(rs.getString("FSMTPHOST"));
                    // insert and update store 1 or 0 here, so any non-zero value reads as SSL on.
                    emailSender.setSSL(rs.getInt("FISSSL") != 0);
                    emailSender.setPort(rs.getInt("FPORT"));
                    // The text written by toPersistence is turned back into the enum here.
                    emailSender.setSendType(EmailSendTypeEnum.fromPersistence(rs.getString("FSENDTYPE")));
                    return emailSender;
                } else {
                    return null;
                }
            }

        });
    }

    /**
     * 根据id获取某个人已经保存了的某个发件人的信息
     */
    public EmailSenderVO getEmailSenderById(String senderId, String userId) throws AbstractQingIntegratedException, SQLException {
        // Matching on FUSERID as well as FID makes this return null for an existing sender owned
        // by another user.
        String sql = "SELECT FID,FNAME,FACCOUNT,FPWD,FSMTPHOST,FISSSL,FPORT,FPASSWORD,FSENDTYPE FROM T_QING_PUB_EMAIL_SENDER WHERE FID=? AND FUSERID=?";
        ArrayList<Object> queryValue = new ArrayList<>();
        queryValue.add(senderId);
        queryValue.add(userId);
        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<EmailSenderVO>() {
            @Override
            public EmailSenderVO handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    EmailSenderVO emailSender = new EmailSenderVO();
                    emailSender.setId(rs.getString("FID"));
                    emailSender.setName(rs.getString("FNAME"));
                    emailSender.setAccount(rs.getString("FACCOUNT"));

                    String pwd = rs.getString("FPWD");
                    String fpassword = getStringFromBlob("FPASSWORD", rs);
                    if (fpassword != null && !fpassword.isEmpty()) {
                        pwd = fpassword;
                    }
                    String password = AESUtil.aesByString(pwd, 2);
                    // Unlike getUserEmailSender, this always applies the RSA step, so the VO holds
                    // the result of both steps.
                    emailSender.setPwd(RSAUtils.decryptByPrivateKey(password, EmailSenderVO.RSAPRIVATEDECRYPT));
                    emailSender.setSmtpHost(rs.getString("FSMTPHOST"));
                    // Read with getBoolean rather than the non-zero int test used in
                    // getUserEmailSender; writes store 1 or 0.
                    emailSender.setSSL(rs.getBoolean("FISSSL"));
                    emailSender.setPort(rs.getInt("FPORT"));
                    emailSender.setSendType(EmailSendTypeEnum.fromPersistence(rs.getString("FSENDTYPE")));
                    return emailSender;
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * 往表中插入数据
     */
    public String insert(EmailSenderVO emailSender) throws AbstractQingIntegratedException, SQLException {
        // The id is generated before the insert and returned so the caller can refer to the new
        // row.
        String id = this.genStringId();
        String sql = "INSERT INTO T_QING_PUB_EMAIL_SENDER(FID, FUSERID, FNAME, FACCOUNT, FPASSWORD, FSMTPHOST, FISSSL, FPORT, FSENDTYPE) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // FPWD is left unset; the password goes into FPASSWORD as the bytes of its
        // aesByString(..., 1) result, and SSL is stored as 1 or 0.
        dbExcuter.execute(sql, new Object[]{id, emailSender.getUserId(), emailSender.getName(),
                emailSender.getAccount(), AESUtil.aesByString(emailSender.getPwd(), 1).getBytes(), emailSender.getSmtpHost(),
                emailSender.isSSL() ? 1 : 0, emailSender.getPort(), emailSender.getSendType().toPersistence()});
        return id;
    }

    /**
     * 更新表
     */
    public void update(EmailSenderVO emailSender) throws AbstractQingIntegratedException, SQLException {
        // The row is chosen by FID alone and FUSERID is not changed; FPWD is not touched, so on
        // later reads a non-empty FPASSWORD takes precedence over it.
        String sql = "UPDATE T_QING_PUB_EMAIL_SENDER SET FNAME=?, FACCOUNT=?, FPASSWORD=?, FSMTPHOST=?, FISSSL=?, FPORT=?, FSENDTYPE=? WHERE FID=?";
        dbExcuter.execute(sql, new Object[]{emailSender.getName(), emailSender.getAccount(), AESUtil.aesByString(emailSender.getPwd(), 1).getBytes(),
                emailSender.getSmtpHost(), emailSender.isSSL() ? 1 : 0, emailSender.getPort(), emailSender.getSendType().toPersistence(),
                emailSender.getId()});
    }

    /**
     * 删除一条数据
     */
    public void delete(String id) throws AbstractQingIntegratedException, SQLException {
        // Matches FID only, with no user check.
        String sql = "DELETE FROM T_QING_PUB_EMAIL_SENDER WHERE FID=?";
        dbExcuter.execute(sql, new Object[]{id});
    }

    /**
     * Returns null for both SQL NULL and zero-length bytes, so callers treat either as absent and
     * fall back to FPWD; otherwise decodes the bytes as UTF-8.
     */
    private String getStringFromBlob(String colName, ResultSet rs) throws java.sql.SQLException {
        try {
            byte[] bytes = rs.getBytes(colName);
            if (bytes == null || bytes.length == 0) {
                return null;
            } else {
                return new String(bytes, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset name is rejected, the column is read as a plain string instead.
            return rs.getString(colName);
        }
    }
}
