package com.dornemex.bos.qing.publish.model;

/**
 * An operation on a publish that its owner can deny to others; the value is its bit in a stored
 * no-operation value.
 */
public enum OperCodeEnum {
    analysis_timepush(1),
    card_timepush(2);

    private final int value;

    private OperCodeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
