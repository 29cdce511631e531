package com.dornemex.bos.qing.subject.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * The subject (theme) exists but the current user is not its owner.
 */
public class SubjectNotOwnException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public SubjectNotOwnException() {
        super(ErrorCode.SUBJECT_NOT_OWN);
    }
}
