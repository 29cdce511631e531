/*
 * Builds a DingTalk link message; the four base-model setters write into the nested link object,
 * so the values go out under link and not at the top level.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.dingding;

import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;

/**
 * A DingTalk group robot link message: {"msgtype":"link","link":{title,text,picUrl,messageUrl}}.
 */
public class DingDingRobotPushMessageModel extends AbstractPushMessageModel {

    /**
     * Holds every message field; it is created once with the model and never replaced.
     */
    private static class Link {
        private String title;
        private String text;
        private String picUrl;
        private String messageUrl;
    }

    /**
     * Final and set where it is declared, so every message of this class is a link message.
     */
    private final String msgtype = "link";

    private final Link link = new Link();

    public void setTitle(String title) {
        link.title = title;
    }

    public String getTitle() {
        return link.title;
    }

    /**
     * The description goes to the link's text field.
     */
    public void setDesc(String desc) {
        link.text = desc;
    }

    public String getDesc() {
        return link.text;
    }

    public void setPicUrl(String picUrl) {
        link.picUrl = picUrl;
    }

    public String getPicUrl() {
        return link.picUrl;
    }

    /**
     * The webpage URL becomes messageUrl, the address the message opens.
     */
    public void setWebpageUrl(String webpageUrl) {
        link.messageUrl = webpageUrl;
    }

    public String getWebPageUrl() {
        return link.messageUrl;
    }
}
