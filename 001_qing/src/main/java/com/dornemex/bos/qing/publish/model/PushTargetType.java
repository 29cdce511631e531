package com.dornemex.bos.qing.publish.model;

/**
 * Where a timed push goes; the persisted number is stored in FPUSHTARGET and push record configs.
 */
public enum PushTargetType {
    EMAIL(-1),
    YZJ_ROBOT(0),
    WXQYH_ROBOT(1),
    MISSION_CLOUD_SERVICE_ACCOUNT(2),
    DINGDING_ROBOT(3);

    private final int value;

    private PushTargetType(int value) {
        this.value = value;
    }

    public int toPersistance() {
        return value;
    }

    /**
     * The type stored under the number, or null for an unknown number.
     */
    public static PushTargetType fromPersistance(int value) {
        for (PushTargetType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
