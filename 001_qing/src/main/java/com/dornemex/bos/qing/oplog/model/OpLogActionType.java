package com.dornemex.bos.qing.oplog.model;

/**
 * What an operation-log entry records the user doing.
 */
public enum OpLogActionType {
    NEW,
    EDIT,
    DELETE
}
