package com.dornemex.bos.qing.exceptionlog.model;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The failure recorded against a business record (a send log, a push record): code, message and
 * stack trace.
 */
public class ExceptionLog {

    private String bizId;

    private ExceptionLogBizTypeEnum bizTypeEnum;

    private int errorCode;

    private String message;

    private String detail;

    /**
     * Takes the code (of a program exception), the message and the stack trace of the failure.
     */
    public void bindException(Throwable e) {
        errorCode = e instanceof AbstractQingException ? ((AbstractQingException) e).getErrorCode() : 0;
        message = String.valueOf(e.getMessage());
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        detail = trace.toString();
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public ExceptionLogBizTypeEnum getBizTypeEnum() {
        return bizTypeEnum;
    }

    public void setBizTypeEnum(ExceptionLogBizTypeEnum bizTypeEnum) {
        this.bizTypeEnum = bizTypeEnum;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }
}
