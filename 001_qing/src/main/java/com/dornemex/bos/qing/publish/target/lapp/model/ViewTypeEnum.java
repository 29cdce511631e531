package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * How the light app shows a pushed analysis: a card, a long report or a dashboard.
 */
public enum ViewTypeEnum {
    SQUARE("square"),
    LONGER("longer"),
    DASHBOARD("dashboard");

    private final String value;

    private ViewTypeEnum(String value) {
        this.value = value;
    }

    public String toPersistance() {
        return value;
    }
}
