/*
 * Adds to the timed push config the webhook addresses that a chat-robot push posts to.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot;

import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;

import java.util.List;

/**
 * A timed push config that posts to chat-robot webhooks.
 */
public class ChatRobotPushConfigModel extends AbstractLappSchedulePushConfigModel {

    /**
     * Stored and returned as given, with no copy or null check.
     */
    private List<String> webhookList;

    public List<String> getWebhookList() {
        return webhookList;
    }

    public void setWebhookList(List<String> webhookList) {
        this.webhookList = webhookList;
    }
}
