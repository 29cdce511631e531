/*
 * Wraps a failed cron parse as a system exception with code PREFIX + 3, which is 1100003.
 */
package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

import java.text.ParseException;

/**
 * A cron expression could not be parsed.
 */
public class CronExpressionParseException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public static final int CRON_EXPRESSION_PARSE = ErrorCode.PREFIX + 3;

    public CronExpressionParseException(ParseException e) {
        // Reuses the parser's message and keeps it as the cause.
        super(e.getMessage(), e, CRON_EXPRESSION_PARSE);
    }
}
