/*
 * Subject exception fixed to code SUBJECT_SUPER_QUERY_OWNER_MISS_TABLE (2101024) that can carry a
 * schema name.
 */
package com.dornemex.bos.qing.preparedata.exception;

public class SubjectSuperQueryOwnerMissTableException extends SubjectPrepareDataException {
	

	private static final long serialVersionUID = -7912864922234531012L;

	private String schemaName;

	public SubjectSuperQueryOwnerMissTableException() {
		super(ErrorCode.SUBJECT_SUPER_QUERY_OWNER_MISS_TABLE);
	}
	
	public SubjectSuperQueryOwnerMissTableException(Throwable e, String schemaName) {
		super(e, ErrorCode.SUBJECT_SUPER_QUERY_OWNER_MISS_TABLE);
		this.schemaName = schemaName;
	}
	
	@Override
	public String getMessage() {
		// The message is the schema name alone, so it is null when the no-argument constructor was
		// used.
		return this.schemaName;
	}

}
