/*
 * Plain holder with no checks of its own: fields start as null and the setters accept any value.
 * configId is the only link from a webhook to its push config.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * One chat-robot webhook of a push config, a row of T_QING_PUSH_CHAT_ROBOT.
 */
public class PushChatRobotDO {

    private String id;

    private String configId;

    /**
     * Stored exactly as given; nothing here checks its format.
     */
    private String webhook;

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

    public String getWebhook() {
        return webhook;
    }

    public void setWebhook(String webhook) {
        this.webhook = webhook;
    }
}
