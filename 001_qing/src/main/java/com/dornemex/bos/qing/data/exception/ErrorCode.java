package com.dornemex.bos.qing.data.exception;

/**
 * Error codes of the design-time data model: PREFIX plus a small offset per failure.
 */
public class ErrorCode {
    public static final int PREFIX = 1100000;
    /**
     * A stored or imported model could not be read.
     */
    public static final int MODEL_PARSE = PREFIX + 1;
    /**
     * A model could not be turned into its stored form.
     */
    public static final int MODEL_PERSISTENCE = PREFIX + 2;
}
