/*
 * A plain bean for one push-record row: its id, the push config it came from, the pushed name, two
 * time strings, the analysis and publish it made, the error code and message, and the file size.
 * Every field has a getter and setter, and none of them checks or changes the value it is given.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * One run of a light-app timed push, a row of T_QING_PUSH_RECORD.
 */
public class PushRecord {

    private String id;

    /**
     * The id of the push config this run belongs to.
     */
    private String configId;

    private String name;

    /**
     * Kept as a string; this class does not parse it or relate it to pushFormatTime, so the two
     * can disagree.
     */
    private String pushTime;

    private String pushFormatTime;

    /**
     * The analysis and publish ids of the run, the same pair a failed push passes on when it
     * deletes what it left behind.
     */
    private String analysisId;

    private String publishId;

    /**
     * An int, so it reads 0 until it is set.
     */
    private int errorCode;

    private String errorMessage;

    /**
     * The size of the publish's files with its unit, such as "1.50KB" or "2.00MB".
     */
    private String fileSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getPushFormatTime() {
        return pushFormatTime;
    }

    public void setPushFormatTime(String pushFormatTime) {
        this.pushFormatTime = pushFormatTime;
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
