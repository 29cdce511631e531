/*
 * Tests connectivity and sends mail over SMTP with JavaMail. Both public methods build session
 * Properties from the host, port and SSL flag, then open a Transport. They log in through
 * transportConnect, which may retry with the part of the account before "@". The Transport is
 * closed in finally, and close errors are only logged. sendEmails wraps the shared HTML body in
 * nested multiparts and addresses it to recipients split from one string. If the server rejects
 * some addresses, it resends to the valid unsent ones before reporting the rejection.
 */
package com.dornemex.bos.qing.publish.target.email.sender;

import com.dornemex.bos.qing.publish.target.email.exception.EmailException;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsInvalidReceiversException;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsOtherException;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsSenderException;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.model.SendEmailBO;
import com.dornemex.bos.qing.util.LogUtil;


import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailSmtpSender extends AbstractEmailSender{

    public void connectTest(EmailSenderVO emailSender) throws SendEmailsSenderException {
        Transport transport = null;
        try {
            Properties props = buildPropertiesByVO(emailSender);
            // getInstance makes a new Session for each call, so each call's own properties take
            // effect.
            Session session = Session.getInstance(props);
            session.setDebug(false);
            // With no argument the protocol comes from mail.transport.protocol, which
            // buildProperties sets to smtp.
            transport = session.getTransport();
            // A successful login is the whole test; no message is sent.
            transportConnect(transport, emailSender.getAccount(), emailSender.getPwd());
        } catch (Exception e){
            throw new SendEmailsSenderException(e);
        } finally {
            if(transport != null){
                try {
                    transport.close();
                } catch (MessagingException e) {
                    LogUtil.error("transport close", e);
                }
            }
        }
    }

    public void sendEmails(SendEmailBO sendEmail)
            throws SendEmailsOtherException, SendEmailsSenderException, SendEmailsInvalidReceiversException {

        Transport transport = null;
        try{
            Properties props = buildPropertiesByBO(sendEmail);
            Session session = Session.getInstance(props);
            session.setDebug(false);

            MimeMessage message = new MimeMessage(session);
            //邮件内容
            String htmlContent = getBodyHtmlContent(sendEmail);

            // The structure is mixed, holding one part that wraps a related multipart, which holds
            // the single HTML part.
            MimeMultipart allPart = new MimeMultipart("mixed");

            MimeBodyPart bodyPartContent = createBodyPartContent(htmlContent);

            allPart.addBodyPart(bodyPartContent);

            // The From address is the full account even when the login uses only the part before
            // "@".
            message.setFrom(new InternetAddress(sendEmail.getSenderAccount()));

            // An entry that cannot be parsed throws here, before any connection is opened, and
            // ends as SendEmailsOtherException.
            Address[] recipients = getRecipients(sendEmail.getReceivers());

            message.setRecipients(Message.RecipientType.TO, recipients);

            message.setSubject(sendEmail.getSubject(), "UTF-8");

            message.setContent(allPart);
            // Transport.sendMessage on an instance does not call saveChanges itself, so the MIME
            // headers are updated here first.
            message.saveChanges();
            transport = session.getTransport();
            transportConnect(transport, sendEmail.getSenderAccount(), sendEmail.getSenderPwd());
            try {
                sendMessage(transport, message);
            } catch (SendFailedException e) {
                // These are addresses the server accepted but did not deliver because another
                // address failed.
                Address[] validUnsentAddresses = e.getValidUnsentAddresses();
                //重发给其余有效的收件地址
                if (validUnsentAddresses != null && validUnsentAddresses.length > 0) {
                    // Example: for a, b and c with b rejected, the valid unsent list is a and c,
                    // so the message goes to them alone. If this resend fails, its exception ends
                    // as SendEmailsOtherException.
                    message.setRecipients(Message.RecipientType.TO, validUnsentAddresses);

                    sendMessage(transport, message);
                }
                // Thrown even when the resend succeeded, so the caller still learns some receivers
                // were rejected.
                throw new SendEmailsInvalidReceiversException(e);
            }
        }
        catch (SendEmailsSenderException e){
        	throw e;
        }
        catch (SendEmailsInvalidReceiversException e){
        	throw e;
        }
        catch (Exception e){
            throw new SendEmailsOtherException(e);
        }
        finally {
            if(transport != null){
                try {
                    transport.close();
                } catch (MessagingException e) {
                    LogUtil.error("transport close error", e);
                }
            }
        }
    }
    
    private void transportConnect(Transport transport, String account, String pwd) throws SendEmailsSenderException{
        boolean tryFlag = true;
        // 账号属于该域时，用户名只取@前部分
        try{
            if (account.indexOf("@corp.example") > -1) {
                account = account.substring(0, account.indexOf("@"));
                tryFlag = false;
            }
            transport.connect(account, pwd);
        }catch (MessagingException e){
            if(!tryFlag){
                throw new SendEmailsSenderException(e);
            }
            //先用全名试，失败再用@前部分
            try{
                if (account.indexOf("@") > -1) {
                    account = account.substring(0, account.indexOf("@"));
                }
                transport.connect(account, pwd);
            }catch (MessagingException ex){
                throw new SendEmailsSenderException(ex);
            }
        }
    }
    
    /**
     * Used by connectTest. It mirrors buildPropertiesByBO, but the values are read from the sender
     * settings object.
     */
    private Properties buildPropertiesByVO(EmailSenderVO emailSender) throws GeneralSecurityException {
        Properties props = buildProperties();
        if (emailSender.isSSL()) {
            // With SSL the connection is encrypted from the start, and the socket factory port
            // matches the SMTP port.
            props.setProperty("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.smtp.socketFactory.port", "" + emailSender.getPort());
        }

        props.setProperty("mail.smtp.host", emailSender.getSmtpHost());
        props.setProperty("mail.smtp.port", "" + emailSender.getPort());
        return props;
    }

    private Properties buildPropertiesByBO(SendEmailBO sendEmail) throws GeneralSecurityException {
        Properties props = buildProperties();
        if (sendEmail.getSenderIsSSL()) {
            props.setProperty("mail.smtp.ssl.enable", "true");
            props.setProperty("mail.smtp.socketFactory.port", "" + sendEmail.getSenderPort());
        }

        props.setProperty("mail.smtp.host", sendEmail.getSenderSmtpHost());
        props.setProperty("mail.smtp.port", "" + sendEmail.getSenderPort());
        return props;
    }

    /**
     * Settings shared by both paths. auth=true makes connect use the name and password, and the
     * EHLO name is fixed. Timeouts are in milliseconds: 10 s to read, 5 s to connect and 10 s to
     * write. STARTTLS upgrades a plain connection when the server offers it.
     */
    private Properties buildProperties() {
        Properties props = new Properties();
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.localhost","127.0.0.1");
        props.setProperty("mail.smtp.timeout", "10000");
        props.setProperty("mail.smtp.connectiontimeout", "5000");
        props.setProperty("mail.smtp.writetimeout", "10000");
        props.setProperty("mail.smtp.starttls.enable", "true");
        return props;
    }

    private void sendMessage(Transport transport, MimeMessage message) throws MessagingException {
        // Sends to getAllRecipients, so after the resend path resets TO, only the valid unsent
        // addresses are used.
        transport.sendMessage(message, message.getAllRecipients());
    }

    /**
     * One InternetAddress per split piece; any piece that fails to parse aborts the whole send.
     */
    private Address[] getRecipients(String sendEmailReceivers) throws AddressException {
        String[] receivers = sendEmailReceivers.split(RECEIVERSSPLIT);

        Address[] recipients = new InternetAddress[receivers.length];
        for (int i = 0; i < receivers.length; i++) {
            recipients[i] = new InternetAddress(receivers[i]);
        }
        return recipients;
    }

    private MimeBodyPart createBodyPartContent(String body) throws EmailException {
        MimeBodyPart contentBody = new MimeBodyPart();
        MimeMultipart contentMulti = new MimeMultipart("related");
        MimeBodyPart textBody = new MimeBodyPart();

        try {
            // The HTML is marked as GBK, while the subject is encoded as UTF-8.
            textBody.setContent(body, "text/html;charset=gbk");
            contentMulti.addBodyPart(textBody);

            contentBody.setContent(contentMulti);
            return contentBody;
        } catch (MessagingException e) {
            // JavaMail errors while building the part come back wrapped in EmailException.
            throw new EmailException(e);
        }

    }
}
