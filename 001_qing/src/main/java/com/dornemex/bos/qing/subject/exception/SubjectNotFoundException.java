package com.dornemex.bos.qing.subject.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;
import com.dornemex.bos.qing.preparedata.exception.ErrorCode;

/**
 * The subject (theme) asked for does not exist or has been deleted. It carries the same code as
 * the data preparation's "subject not found".
 */
public class SubjectNotFoundException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public SubjectNotFoundException(String message) {
        super(message, ErrorCode.SUBJECT_NOT_FOUND);
    }
}
