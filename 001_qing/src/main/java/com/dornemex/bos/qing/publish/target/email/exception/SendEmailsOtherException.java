package com.dornemex.bos.qing.publish.target.email.exception;

/**
 * Sending the mail failed for another reason.
 */
public class SendEmailsOtherException extends EmailException {

    private static final long serialVersionUID = 1L;

    public SendEmailsOtherException(Throwable e) {
        super(e, ErrorCode.SEND_OTHER);
    }
}
