/*
 * Subject exception fixed to code SUBJECT_SUPER_QUERY_NO_SCHEMA_PERM (2101022) that can carry the
 * owner name.
 */
package com.dornemex.bos.qing.preparedata.exception;

public class SubjectSuperQueryNoSchemaPermException extends SubjectPrepareDataException {
	

	private static final long serialVersionUID = -73725736162851124L;
	
	private String ownerName;

	public SubjectSuperQueryNoSchemaPermException() {
		super(ErrorCode.SUBJECT_SUPER_QUERY_NO_SCHEMA_PERM);
	}
	
	public SubjectSuperQueryNoSchemaPermException(Throwable e) {
		super(e, ErrorCode.SUBJECT_SUPER_QUERY_NO_SCHEMA_PERM);
	}
	
	public SubjectSuperQueryNoSchemaPermException(Throwable e, String ownerName) {
		super(e, ErrorCode.SUBJECT_SUPER_QUERY_NO_SCHEMA_PERM);
		this.ownerName = ownerName;
	}
	
	@Override
	public String getMessage() {
		// The message is the owner name alone, so it is null unless the two-argument constructor
		// was used, even when a cause is present.
		return this.ownerName;
	}

}
