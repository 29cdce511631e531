package com.dornemex.bos.qing.publish.target.email.exception;

/**
 * Some receivers were refused; the mail went to the valid ones only.
 */
public class SendEmailsInvalidReceiversException extends EmailException {

    private static final long serialVersionUID = 1L;

    public SendEmailsInvalidReceiversException(Throwable e) {
        super(e, ErrorCode.INVALID_RECEIVERS);
    }
}
