package com.dornemex.bos.qing.publish.target.lapp.push.missioncloud;

import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;

/**
 * A timed push config that goes out through the mission-cloud service account.
 */
public class MissionCloudPushConfigModel extends AbstractLappSchedulePushConfigModel {

    private int pushToTarget;

    /**
     * The receiving user ids as the client joined them.
     */
    private String userIds;

    /**
     * The receiving group ids as the client joined them.
     */
    private String groupIds;

    public int getPushToTarget() {
        return pushToTarget;
    }

    public void setPushToTarget(int pushToTarget) {
        this.pushToTarget = pushToTarget;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }
}
