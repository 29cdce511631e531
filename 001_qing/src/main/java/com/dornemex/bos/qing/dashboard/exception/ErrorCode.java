/*
 * Dashboard error codes, each the shared prefix plus a small offset; for example, NOT_SELECT_MAP
 * is 2300000 + 3 = 2300003.
 */
package com.dornemex.bos.qing.dashboard.exception;

/**
 * Error codes of dashboards.
 */
public class ErrorCode {

    public static final int PREFIX = 2300000;

    public static final int DASHBOARD_ERROR = PREFIX + 1;

    public static final int MODEL_BOOK_TEMPORARY_STORAGE = PREFIX + 2;

    public static final int NOT_SELECT_MAP = PREFIX + 3;

    public static final int UNSUPPORTED_REF_SOURCE = PREFIX + 4;
}
