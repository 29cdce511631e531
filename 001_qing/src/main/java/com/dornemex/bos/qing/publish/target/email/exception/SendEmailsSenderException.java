package com.dornemex.bos.qing.publish.target.email.exception;

/**
 * The mail server refused the sender: connection or sign-in failed.
 */
public class SendEmailsSenderException extends EmailException {

    private static final long serialVersionUID = 1L;

    public SendEmailsSenderException(Throwable e) {
        super(e, ErrorCode.SENDER);
    }
}
