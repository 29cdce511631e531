package com.dornemex.bos.qing.preparedata.exception;

/**
 * An entity of the subject would join more than the 61 tables MySQL allows.
 */
public class SubjectEntityMySQLMoreThan61TableException extends SubjectPrepareDataException {
    private static final long serialVersionUID = 1L;

    public SubjectEntityMySQLMoreThan61TableException(Throwable e) {
        super(e, ErrorCode.SUBJECT_ENTITY_MYSQL_MORE_THAN_61_TABLE);
    }
}
