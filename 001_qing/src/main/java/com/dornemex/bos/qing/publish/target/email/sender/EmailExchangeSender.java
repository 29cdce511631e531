/*
 * Tests connectivity and sends mail through Exchange Web Services. Each public method builds a
 * short-lived ExchangeService with createExchangeService from the account, password, host, port
 * and SSL flag. It uses the service once and closes it in finally. connectTest binds the Inbox and
 * logs its item count. sendEmails builds an EmailMessage with the shared HTML body and adds
 * recipients split by the base-class pattern. Any failure becomes a SendEmailsSenderException in
 * the test and a SendEmailsOtherException when sending.
 */
package com.dornemex.bos.qing.publish.target.email.sender;

import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsOtherException;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsSenderException;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.model.SendEmailBO;
import com.dornemex.bos.qing.util.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

public class EmailExchangeSender extends AbstractEmailSender{

	@Override
	public void connectTest(EmailSenderVO emailSender) throws SendEmailsSenderException {
		// Stays null if createExchangeService throws, which is why finally checks before closing.
		ExchangeService service = null;
		String account = emailSender.getAccount();
		String password = emailSender.getPwd();
		String host = emailSender.getSmtpHost();
		int port = emailSender.getPort();
		boolean isSSL = emailSender.isSSL();

		try{
			service = createExchangeService(account, password, host, port, isSSL);
			// Binding the Inbox needs an authenticated round trip, so success proves both the URL
			// and the credentials.
			Folder folder = Folder.bind(service, WellKnownFolderName.Inbox);
			int totalCount = folder.getTotalCount();
			LogUtil.info(String.format("Exchange email connect success, total count is: %s", totalCount));
		} catch (Exception e){
			// Every failure lands here, including a host or port that makes the URI invalid.
			throw new SendEmailsSenderException(e);
		} finally {
			if(service != null){
				service.close();
			}
		}
	}

	@Override
	public void sendEmails(SendEmailBO sendEmail) throws SendEmailsOtherException {

		ExchangeService service = null;
		String account = sendEmail.getSenderAccount();
		String password = sendEmail.getSenderPwd();
		String host = sendEmail.getSenderSmtpHost();
		int port = sendEmail.getSenderPort();
		boolean isSSL = sendEmail.getSenderIsSSL();

		try{
			service = createExchangeService(account, password, host, port, isSSL);
			String content = getBodyHtmlContent(sendEmail);
			EmailMessage message = new EmailMessage(service);
			message.setSubject(sendEmail.getSubject());
			message.setBody(MessageBody.getMessageBodyFromText(content));
			setRecipients(message, sendEmail.getReceivers());
			message.send();
		} catch (Exception e){
			// Bad recipients, login errors and network errors all share this one exception type
			// here.
			throw new SendEmailsOtherException(e);
		} finally {
			if(service != null){
				service.close();
			}
		}

	}

	private ExchangeService createExchangeService(String account, String password, String host, int port, boolean isSsl) throws URISyntaxException {
		if (account.contains("@corp.example")) {
			account = account.substring(0, account.indexOf("@"));
		}
		String urlPrefix = isSsl ? "https://" : "http://";
		String urlSuffix = "/ews/Exchange.asmx";
		String address = String.format("%s:%s", host, port);
		// Requests are made with the Exchange 2007 SP1 schema version.
		ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2007_SP1);
		WebCredentials webCredentials = new WebCredentials(account, password);
		service.setCredentials(webCredentials);
		service.setUrl(new URI(urlPrefix + address + urlSuffix));
		return service;
	}

	private void setRecipients(EmailMessage emailMessage, String sendEmailReceivers) throws ServiceLocalException {
		// Pieces are added as split, with no trimming, so spaces around a separator stay part of
		// the address.
		String[] receivers = sendEmailReceivers.split(RECEIVERSSPLIT);

		EmailAddressCollection toRecipients = emailMessage.getToRecipients();
		for (String receiver : receivers) {
			toRecipients.add(receiver);
		}
	}
}
