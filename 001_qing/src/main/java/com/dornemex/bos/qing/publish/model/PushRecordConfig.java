package com.dornemex.bos.qing.publish.model;

/**
 * A user's rule for how many push records of one push target type are kept.
 */
public class PushRecordConfig {

    private String id;

    private String userId;

    /**
     * The persisted value of a PushTargetType.
     */
    private int pushTargetType;

    /**
     * The name of a PushRecordSavingStrategy constant.
     */
    private String strategy;

    /**
     * The strategy's setting: a record count for "number", "amount,unitIndex" for "time".
     */
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPushTargetType() {
        return pushTargetType;
    }

    public void setPushTargetType(int pushTargetType) {
        this.pushTargetType = pushTargetType;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
