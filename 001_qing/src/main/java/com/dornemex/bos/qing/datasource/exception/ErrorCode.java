package com.dornemex.bos.qing.datasource.exception;

/**
 * Error codes of data sources and their data files: PREFIX plus a small offset per failure.
 */
public class ErrorCode {
    public static final int PREFIX = 2200000;
    public static final int DATA_SOURCE_READ = PREFIX + 1;
    public static final int PERSISTENCE = PREFIX + 2;
    public static final int PERSISTENCE_NO_SPACE = PREFIX + 3;
    public static final int PERSISTENCE_SIZE_LIMITED = PREFIX + 4;
}
