package com.dornemex.bos.qing.imexport.model.resource;

/**
 * An image of the image library carried by a package: its file name (the id), category path,
 * image name and name space.
 */
public class Picture {

    private String id;
    private String categoryName;
    private String imageName;
    private String nameSpace;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * The picture's file in the package, e.g. "p1.png" for id p1 and image name "logo.png".
     */
    public String getFileNameInZip() {
        int dot = imageName.lastIndexOf('.');
        return id + (dot < 0 ? "" : imageName.substring(dot));
    }
}
