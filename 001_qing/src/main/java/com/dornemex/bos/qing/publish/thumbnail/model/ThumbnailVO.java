package com.dornemex.bos.qing.publish.thumbnail.model;

/**
 * The reply to a thumbnail save: the new row's id and whether the light-app server answers.
 */
public class ThumbnailVO {

    private String thumbnailInfoId;

    private boolean conAvailable;

    public void setThumbnailInfoId(String thumbnailInfoId) {
        this.thumbnailInfoId = thumbnailInfoId;
    }

    public void setConAvailable(boolean conAvailable) {
        this.conAvailable = conAvailable;
    }
}
