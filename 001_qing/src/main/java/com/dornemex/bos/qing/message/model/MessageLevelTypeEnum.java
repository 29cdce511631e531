package com.dornemex.bos.qing.message.model;

/**
 * How important a message is, stored by name.
 */
public enum MessageLevelTypeEnum {
    NORMAL_LEVEL
}
