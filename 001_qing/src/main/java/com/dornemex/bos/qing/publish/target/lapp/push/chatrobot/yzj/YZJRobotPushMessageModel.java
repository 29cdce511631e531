/*
 * Holds one YZJ group robot link message as plain fields. The setters named after the base
 * message's terms write into the robot's own field names. msgtype is fixed at 2, and appName is
 * taken once from the inherited getAppName() when the object is built.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.yzj;

import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;

/**
 * A YZJ (Yunzhijia) group robot link message: {"msgtype":2, title, content, thumbUrl,
 * webpageUrl, appName}.
 */
public class YZJRobotPushMessageModel extends AbstractPushMessageModel {

    private final int msgtype = 2;

    private String title;

    private String content;

    private String thumbUrl;

    private String webpageUrl;

    private final String appName = getAppName();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The description is stored in content, which is the YZJ field name for it.
     */
    public void setDesc(String desc) {
        this.content = desc;
    }

    public String getDesc() {
        return content;
    }

    public void setPicUrl(String picUrl) {
        this.thumbUrl = picUrl;
    }

    public String getPicUrl() {
        return thumbUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getWebPageUrl() {
        return webpageUrl;
    }
}
