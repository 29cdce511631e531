/*
 * Subject exception fixed to code SUBJECT_SUPER_QUERY_NO_SCHEMA_AUTH (2101023), created bare or
 * wrapping a cause, with no extra fields.
 */
package com.dornemex.bos.qing.preparedata.exception;

public class SubjectSuperQueryNoSchemaAuthException extends SubjectPrepareDataException {

	private static final long serialVersionUID = 6304892641280204365L;

	public SubjectSuperQueryNoSchemaAuthException() {
		super(ErrorCode.SUBJECT_SUPER_QUERY_NO_SCHEMA_AUTH);
	}
	
	public SubjectSuperQueryNoSchemaAuthException(Throwable e) {
		super(e, ErrorCode.SUBJECT_SUPER_QUERY_NO_SCHEMA_AUTH);
	}

}
