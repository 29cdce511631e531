package com.dornemex.bos.qing.publish.thumbnail.model;

import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Where a push thumbnail picture is kept: the file name and the file store type it is under,
 * stored as JSON in the push config.
 */
public class ThumbnailUrlModel {

    private String imageFileName;

    private String qingFileType;

    public static ThumbnailUrlModel fromJsonObject(String json) {
        return JsonUtil.decodeFromString(json, ThumbnailUrlModel.class);
    }

    public String toJsonObject() {
        return JsonUtil.encodeToString(this);
    }

    public void setQingFileType(String qingFileType) {
        this.qingFileType = qingFileType;
    }
}
