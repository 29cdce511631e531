package com.dornemex.bos.qing.message.model;

/**
 * The kind of a message, stored by name.
 */
public enum MessageTypeEnum {
    BIZ_NEWS
}
