package com.dornemex.bos.qing.common.cache;

/**
 * The data a subject (theme) extraction produced: the box it was extracted with and the data file
 * of each entity.
 */
public class ThemeDataSource extends MultiFileDataSource {

    private static final long serialVersionUID = 1L;

    private String themeId;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /**
     * A subject's box is its theme's model.
     */
    @Override
    public String getBoxId() {
        return themeId;
    }
}
