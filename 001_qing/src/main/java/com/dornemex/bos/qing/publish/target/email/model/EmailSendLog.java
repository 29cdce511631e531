/*
 * Holds one email send log row as read for display: its config, the publish it left, its status
 * and time, plus a formatted time and file size for showing.
 */
package com.dornemex.bos.qing.publish.target.email.model;

/**
 * One send of an email push, a row of T_QING_PUB_EMAIL_SEND_LOG.
 */
public class EmailSendLog {

    private String id;

    private String configId;

    /**
     * The push handler writes an empty string here when saving the publish failed, so it can be
     * empty.
     */
    private String publishId;

    /**
     * The mail subject the handler logs as this send's name.
     */
    private String name;

    /**
     * 1 when the send succeeded, 0 when it failed.
     */
    private int sendEmailsStatus;

    /**
     * Boxed, so it can be null when no time was set.
     */
    private Long createTime;

    /**
     * A display form of createTime; it is set separately and never computed from it here.
     */
    private String createFormatTime;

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

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSendEmailsStatus() {
        return sendEmailsStatus;
    }

    public void setSendEmailsStatus(int sendEmailsStatus) {
        this.sendEmailsStatus = sendEmailsStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getCreateFormatTime() {
        return createFormatTime;
    }

    public void setCreateFormatTime(String createFormatTime) {
        this.createFormatTime = createFormatTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
