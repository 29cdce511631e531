/*
 * Contract for the SMTP and Exchange senders. connectTest checks that sender settings can log in.
 * sendEmails sends one message to the listed receivers, with separate exceptions for sender,
 * receiver and other failures.
 */
package com.dornemex.bos.qing.publish.target.email.sender;

import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsInvalidReceiversException;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsOtherException;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsSenderException;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.model.SendEmailBO;

public interface IEmailSender {

	void sendEmails(SendEmailBO sendEmail) throws SendEmailsOtherException, SendEmailsSenderException, SendEmailsInvalidReceiversException;

	void connectTest(EmailSenderVO emailSender) throws SendEmailsSenderException;
}
