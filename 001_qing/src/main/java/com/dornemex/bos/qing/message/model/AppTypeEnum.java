package com.dornemex.bos.qing.message.model;

/**
 * The application a message comes from, stored by name.
 */
public enum AppTypeEnum {
    qing
}
