/*
 * Maps each send type to one sender instance built when the class loads. getInstance returns that
 * shared instance, or null for a type not in the map.
 */
package com.dornemex.bos.qing.publish.target.email.sender;

import com.dornemex.bos.qing.publish.target.email.model.EmailSendTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class EmailSenderFactory {
	/**
	 * Filled only in the static block and only read afterwards.
	 */
	private static Map<EmailSendTypeEnum, IEmailSender> map = new HashMap<EmailSendTypeEnum, IEmailSender>(2);

	static {
		map.put(EmailSendTypeEnum.smtp, new EmailSmtpSender());
		map.put(EmailSendTypeEnum.exchange, new EmailExchangeSender());
	}

	public static IEmailSender getInstance(EmailSendTypeEnum sendType) {
		return map.get(sendType);
	}
}
