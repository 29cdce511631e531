/*
 * Holds the subset of a workbench that the browsing list shows, with no owner or times. Values are
 * copied in through setters, and nothing here links it back to its row.
 */
package com.dornemex.bos.qing.workbench.model;

/**
 * A workbench as the browsing list shows it: id, name, image and whether it is preset.
 */
public class WorkbenchVO {

    private String workbenchId;

    private String workbenchName;

    private String imagePath;

    /**
     * Lets the list tell preset workbenches apart from those users created; false unless set.
     */
    private boolean preset;

    public String getWorkbenchId() {
        return workbenchId;
    }

    public void setWorkbenchId(String workbenchId) {
        this.workbenchId = workbenchId;
    }

    public String getWorkbenchName() {
        return workbenchName;
    }

    public void setWorkbenchName(String workbenchName) {
        this.workbenchName = workbenchName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
