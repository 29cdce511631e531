package com.dornemex.bos.qing.imexport.model;

/**
 * Error codes of package export and import.
 */
public class ErrorCode {

    public static final int PREFIX = 2400000;

    public static final int EXPORT = PREFIX + 1;

    public static final int IMPORT = PREFIX + 2;
}
