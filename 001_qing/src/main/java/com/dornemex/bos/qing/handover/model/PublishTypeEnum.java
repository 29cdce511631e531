package com.dornemex.bos.qing.handover.model;

/**
 * Whether a handed-over item is a publish or a push config, as T_QING_HO_PUBLISH.FPUBTYPE
 * records it by name.
 */
public enum PublishTypeEnum {
    PUBLISH,
    PUSH
}
