package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * Who shares a pushed analysis on the light-app server: the sharer's id, name and avatar.
 */
public class PushSharePersonInfo {

    private String analysisId;

    private String avatar;

    private String creatorName;

    private String creatorId;

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
