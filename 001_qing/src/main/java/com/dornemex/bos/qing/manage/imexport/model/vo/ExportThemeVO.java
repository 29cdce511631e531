package com.dornemex.bos.qing.manage.imexport.model.vo;

/**
 * A theme of an import package as the user sees it, with the strategies chosen for its name
 * conflicts.
 */
public class ExportThemeVO {

    private String themeID;
    private String themeName;
    private String description;
    private String themeType;
    private String themeGroupID;
    private String themeGroupName;
    private String strategy;
    private String publishStrategy;

    public String getThemeID() {
        return themeID;
    }

    public void setThemeID(String themeID) {
        this.themeID = themeID;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getThemeGroupID() {
        return themeGroupID;
    }

    public void setThemeGroupID(String themeGroupID) {
        this.themeGroupID = themeGroupID;
    }

    public String getThemeGroupName() {
        return themeGroupName;
    }

    public void setThemeGroupName(String themeGroupName) {
        this.themeGroupName = themeGroupName;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getPublishStrategy() {
        return publishStrategy;
    }

    public void setPublishStrategy(String publishStrategy) {
        this.publishStrategy = publishStrategy;
    }

    /**
     * What an import does with an object whose name is taken: keeps the existing one, stores the
     * new one beside it, or replaces the existing one.
     */
    public enum StrategyType {
        ignore,
        rename,
        overwrite;

        public String toPersistance() {
            return name();
        }
    }

    /**
     * What an import does with a publish whose name is taken.
     */
    public enum PublishConflictStrategy {
        ignore,
        overwrite
    }
}
