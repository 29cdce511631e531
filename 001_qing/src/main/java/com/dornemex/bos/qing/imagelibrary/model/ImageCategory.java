package com.dornemex.bos.qing.imagelibrary.model;

import com.dornemex.bos.qing.util.IntegratedHelper;

/**
 * A folder of the image library: its name, its parent folder, its owner and whether it is public
 * or holds gallery downloads.
 */
public class ImageCategory {

    private String id;
    private String name;
    private boolean isPublic;
    private boolean gallery;
    private String userId;
    private String parentId;

    public ImageCategory(String id, String name, boolean isPublic) {
        this.id = id;
        this.name = name;
        this.isPublic = isPublic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isGallery() {
        return gallery;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Public folders of the preset user are presets; the other kinds follow the public and gallery
     * flags.
     */
    public CategoryTypeEnum getCategoryTypeEnum() {
        if (isPublic) {
            if (gallery) {
                return CategoryTypeEnum.gallery_common;
            }
            return IntegratedHelper.getPresetUserId().equals(userId) ? CategoryTypeEnum.system : CategoryTypeEnum.common;
        }
        return gallery ? CategoryTypeEnum.gallery_user : CategoryTypeEnum.user;
    }
}
