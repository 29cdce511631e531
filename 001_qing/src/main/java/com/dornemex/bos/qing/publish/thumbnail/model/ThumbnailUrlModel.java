package com.dornemex.bos.qing.publish.thumbnail.model;

import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Where a push thumbnail picture is kept: the file name and the file store type it is under,
 * stored as JSON in the push config.
 */
public class ThumbnailUrlModel {

    private String imageFileName;

    private String qingFileType;

    private PathModel imageFullPathModel;

    public static ThumbnailUrlModel fromJsonObject(String json) {
        return JsonUtil.decodeFromString(json, ThumbnailUrlModel.class);
    }

    public String toJsonObject() {
        return JsonUtil.encodeToString(this);
    }

    public void setQingFileType(String qingFileType) {
        this.qingFileType = qingFileType;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /**
     * The picture's path when it is referred to by path instead of by file name.
     */
    public void setImageFullPathModel(PathModel imageFullPathModel) {
        this.imageFullPathModel = imageFullPathModel;
    }

    /**
     * The path model that a picture path in JSON form holds.
     */
    public PathModel getImageFullPathfromJson(String fullPathJson) {
        return JsonUtil.decodeFromString(fullPathJson, PathModel.class);
    }
}
