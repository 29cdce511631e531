/*
 * Carries one mission-cloud service account message. The card fields are set through setters, and
 * the recipients are copied from the push config when the message is built.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.missioncloud;

import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;

/**
 * A message of the mission-cloud service account: the card shown and the users or groups it goes
 * to.
 */
public class MissionCloudPushMessageModel extends AbstractPushMessageModel {

    private String title;

    private String desc;

    private String picUrl;

    private String webpageUrl;

    private int pushToTarget;

    private String userIds;

    private String groupIds;

    /**
     * Copies the target and the joined user and group ids once, so later changes to the config
     * object do not reach this message. A null config throws NullPointerException at the first
     * getter call.
     */
    public MissionCloudPushMessageModel(MissionCloudPushConfigModel configModel) {
        this.pushToTarget = configModel.getPushToTarget();
        this.userIds = configModel.getUserIds();
        this.groupIds = configModel.getGroupIds();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getWebPageUrl() {
        return webpageUrl;
    }
}
