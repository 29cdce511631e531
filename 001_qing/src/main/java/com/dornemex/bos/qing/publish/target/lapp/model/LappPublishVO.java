package com.dornemex.bos.qing.publish.target.lapp.model;

import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;

import java.util.List;
import java.util.Map;

/**
 * A publish as the light app shows it: the publish plus its creator, source type and data flag.
 */
public class LappPublishVO extends PublishVO {

    private String creatorId;

    private String creatorName;

    private String createFormatTime;

    /**
     * The name of a PublishSourceEnum constant, as stored in T_QING_PUBLISH.FSOURCE.
     */
    private String publishSourceType;

    private boolean carryData;

    /**
     * Operations the current user may not do on the publish: operation type to its value.
     */
    private Map<String, Integer> noOperValueMap;

    /**
     * Who may view the publish.
     */
    private List<PermissionInfo> permissionInfos;

    /**
     * The thumbnail the light app shows for the publish.
     */
    private ThumbnailInfo thumbnailInfo;

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreateFormatTime() {
        return createFormatTime;
    }

    public void setCreateFormatTime(String createFormatTime) {
        this.createFormatTime = createFormatTime;
    }

    public String getPublishSourceType() {
        return publishSourceType;
    }

    public void setPublishSourceType(String publishSourceType) {
        this.publishSourceType = publishSourceType;
    }

    public boolean isCarryData() {
        return carryData;
    }

    public void setCarryData(boolean carryData) {
        this.carryData = carryData;
    }

    public Map<String, Integer> getNoOperValueMap() {
        return noOperValueMap;
    }

    public void setNoOperValueMap(Map<String, Integer> noOperValueMap) {
        this.noOperValueMap = noOperValueMap;
    }

    public void setPermissionInfos(List<PermissionInfo> permissionInfos) {
        this.permissionInfos = permissionInfos;
    }

    public void setThumbnailInfo(ThumbnailInfo thumbnailInfo) {
        this.thumbnailInfo = thumbnailInfo;
    }
}
