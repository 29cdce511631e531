/*
 * A plain mutable bean describing one execution of a timed job for a listing: ids of the run,
 * user, schedule and method, the source the run acted on, its state, and its start and end times.
 * Each field is read and written through a matching getter and setter with no checks or
 * derivations. Callers must fill every field themselves, and string fields may be left null.
 */
package com.dornemex.bos.qing.schedule.model;

/**
 * One run of a timed job, as the schedule records list it.
 */
public class ScheduleExecuteVO {

    private String id;
    private String userId;
    private String scheduleName;
    private String methodName;
    private String sourceId;
    private String sourceName;
    private String sourcePathName;
    private String sourceTargetType;
    /**
     * Defaults to false when never set, so a record built without this flag reads as if its source
     * did not exist.
     */
    private boolean sourceExist;
    /**
     * A plain int whose meaning is assigned by callers; a state that was never set reads as 0.
     */
    private int executeState;
    /**
     * Each time is kept twice, as a raw long and as a separate preformatted string. The setters
     * store them independently, so changing a time does not refresh its format field, and the two
     * must be set together.
     */
    private long executeTime;
    private String executeTimeFormat;
    /**
     * An end time that was never set reads as 0, with its format string left null.
     */
    private long endTime;
    private String endTimeFormat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The user the job ran as.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourcePathName() {
        return sourcePathName;
    }

    public void setSourcePathName(String sourcePathName) {
        this.sourcePathName = sourcePathName;
    }

    public String getSourceTargetType() {
        return sourceTargetType;
    }

    public void setSourceTargetType(String sourceTargetType) {
        this.sourceTargetType = sourceTargetType;
    }

    public boolean isSourceExist() {
        return sourceExist;
    }

    public void setSourceExist(boolean sourceExist) {
        this.sourceExist = sourceExist;
    }

    public int getExecuteState() {
        return executeState;
    }

    public void setExecuteState(int executeState) {
        this.executeState = executeState;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public String getExecuteTimeFormat() {
        return executeTimeFormat;
    }

    public void setExecuteTimeFormat(String executeTimeFormat) {
        this.executeTimeFormat = executeTimeFormat;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeFormat() {
        return endTimeFormat;
    }

    public void setEndTimeFormat(String endTimeFormat) {
        this.endTimeFormat = endTimeFormat;
    }
}
