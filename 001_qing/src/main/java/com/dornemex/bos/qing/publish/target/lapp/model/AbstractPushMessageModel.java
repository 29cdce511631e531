/*
 * Defines the title, description, picture and web-page link that a push message carries, and
 * subclasses must store all four.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

import com.dornemex.bos.qing.common.i18n.Messages;

public abstract class AbstractPushMessageModel {
    public abstract void setTitle(String title);
    public abstract String getTitle();

    public abstract void setDesc(String desc);
    public abstract String getDesc();

    public abstract void setPicUrl(String picUrl);
    public abstract String getPicUrl();

    public abstract void setWebpageUrl(String webpageUrl);
    public abstract String getWebPageUrl();

    /**
     * setAppName and setIconUrl ignore their argument here, so getAppName keeps returning the
     * localized qingAnalysis text and getIconUrl keeps returning null unless a subclass overrides
     * both.
     */
    public void setAppName(String appName) {}

    public String getAppName() {
        return Messages.getMLS("qingAnalysis", "轻分析", Messages.ProjectName.QING_THEME);
    }

    public void setIconUrl(String iconUrl) {}

    public String getIconUrl() {
        return null;
    }
}
