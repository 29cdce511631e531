/*
 * Plain holder of one image record, passed between the image library DAO and ImageLibraryDomain;
 * it carries no logic.
 */
package com.dornemex.bos.qing.imagelibrary.model;

/**
 * An image of the library: its record, the stored image and thumbnail files, and whether it is a
 * preset.
 */
public class ImageModel {

    private String id;
    private String categoryId;
    /**
     * The user whose storage quota saveImageInfoWithNoTX checks the upload against.
     */
    private String userId;
    private String imageName;
    /**
     * Names the uploaded temp file when the model is handed to saveImageInfoWithNoTX, which
     * replaces it with the stored image file's name before inserting the record.
     */
    private String imageFileName;
    /**
     * Set by saveImageInfoWithNoTX to the stored PNG thumbnail's file name.
     */
    private String thumbnailFileName;
    private boolean preset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
