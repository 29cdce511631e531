package com.dornemex.bos.qing.publish.model;

/**
 * The kind of object a publish or push is made from; the constant name is what gets stored.
 */
public enum PublishSourceEnum {
    subject,
    dashboard,
    bill,
    report,
    extreport
}
