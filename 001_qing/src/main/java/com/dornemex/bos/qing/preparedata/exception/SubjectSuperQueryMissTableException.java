/*
 * Subject exception fixed to code SUBJECT_SUPER_QUERY_MISS_TABLE (2101021) that can also carry a
 * schema name.
 */
package com.dornemex.bos.qing.preparedata.exception;

public class SubjectSuperQueryMissTableException extends SubjectPrepareDataException {
	

	private static final long serialVersionUID = 1777661971676813508L;
	
	private String schemaName;

	public SubjectSuperQueryMissTableException() {
		super(ErrorCode.SUBJECT_SUPER_QUERY_MISS_TABLE);
	}
	
	public SubjectSuperQueryMissTableException(Throwable e, String schemaName) {
		super(e, ErrorCode.SUBJECT_SUPER_QUERY_MISS_TABLE);
		this.schemaName = schemaName;
	}
	
	@Override
	public String getMessage() {
		// The message is the schema name alone, so it is null after the no-argument constructor.
		return this.schemaName;
	}

}
