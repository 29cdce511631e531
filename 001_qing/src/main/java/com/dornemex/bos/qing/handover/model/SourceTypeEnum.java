package com.dornemex.bos.qing.handover.model;

/**
 * The kind of source a handover item stands for, as the handover queries give it in SOURCETYPE:
 * a subject or dashboard theme, an embedded (bill) source, or a publish of someone else's theme.
 */
public enum SourceTypeEnum {
    SUBJECT("0"),
    DSB("1"),
    BILL("2"),
    PUBLISH("3");

    private final String sourceType;

    SourceTypeEnum(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType() {
        return sourceType;
    }
}
