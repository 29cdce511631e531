package com.dornemex.bos.qing.common.systemvar;

/**
 * The system variables a model may use, valued from the current user.
 */
public enum SystemVarType {
    USER_ID,
    USER_NAME,
    ORG_ID
}
