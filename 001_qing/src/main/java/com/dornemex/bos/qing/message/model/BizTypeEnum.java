package com.dornemex.bos.qing.message.model;

/**
 * What business a message is about, as T_QING_MESSAGE.FBIZTYPE stores it. A theme's data
 * extraction message stores the extraction's execute state (1 = succeeded).
 */
public enum BizTypeEnum {
    THEME_SUCCESS("1"),
    HAND_OVER_NEWS("handOver");

    private final String value;

    BizTypeEnum(String value) {
        this.value = value;
    }

    public String toPersistance() {
        return value;
    }
}
