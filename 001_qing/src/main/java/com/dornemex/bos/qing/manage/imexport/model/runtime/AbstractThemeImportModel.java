/*
 * Holds the state of one theme during an import: the archive visitor, the theme's identity, type
 * and conflict strategies, the conflict lists, the publish import models and four maps from path
 * to ID for imported subjects, cards, app menus and Qing center entries. Import code fills it
 * through setters and reads it back. getKey and getThemePath derive lookup strings from group,
 * type and name, and getPathAndIdByType picks one of the four maps from a reference type.
 * toExportThemeVO copies the identity and strategy fields into a view object. The four maps start
 * empty, while the lists, the path set and the publish model map stay null until set.
 */
package com.dornemex.bos.qing.manage.imexport.model.runtime;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportPublishConflictVO;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractThemeImportModel {
    /**
     * Separator handed to StringUtils.join in the static getKey; changing it changes every key
     * built afterwards, so keys already stored would no longer match new ones.
     */
    private static char SPLIT_CHAR = 0x01;

    /**
     * List of theme group IDs handed in through its setter; stays null until
     * setSaveSuccessThemeGroupIDList is called.
     */
    private List<String> saveSuccessThemeGroupIDList;

    //需要确认的发布冲突
    private List<ExportPublishConflictVO> confilctPublishList;

    //主题同名冲突
    private List<ExportThemeVO> conflictExportThemeList;

    /**
     * Visitor over the file being imported, kept for code that reads entries through this model;
     * null until setZipFile is called.
     */
    private IQingFileVisitor zipFile;

    private String themeID;
    private String groupName;
    private String themeName;
    /**
     * Read only through its getter: getKey, getThemePath and toExportThemeVO all use themeName
     * instead, so a rename does not change the key or path.
     */
    private String themeNewName;//改名主题名称
    private String themeType;
    private String description;
    private String strategy;
    /**
     * Compared with the name of PublishConflictStrategy.overwrite by publishOverwrite; any other
     * value, null included, means no overwrite.
     */
    private String publishStrategy;
    private String sourceStrategy;
    private String themeGroupId;
    private String nameSpace;

    /**
     * Each map starts as an empty HashMap, so callers of the getters or of getPathAndIdByType get
     * a map they can put into without a null check, unless a setter has replaced it, possibly with
     * null.
     */
    private Map<String, String> importSubjectPathAndId = new HashMap<String, String>();
    private Map<String, String> importCardPathAndId = new HashMap<String, String>();
    private Map<String, String> importAppmenuPathAndId = new HashMap<String, String>();
    private Map<String, String> importQingCenterPathAndId = new HashMap<String, String>();

    //导入的主题中包含这个路径
    private Set<String> mapPaths;

    //发布导入
    private Map<String, AbstractPublishImportModel> publishImportModels;


    public void setZipFile(IQingFileVisitor zipFile) {
		this.zipFile = zipFile;
	}

	public IQingFileVisitor getZipFile() {
		return zipFile;
	}

	public void setSaveSuccessThemeGroupIDList(List<String> saveSuccessThemeGroupIDList) {
		this.saveSuccessThemeGroupIDList = saveSuccessThemeGroupIDList;
	}

	public List<String> getSaveSuccessThemeGroupIDList() {
		return saveSuccessThemeGroupIDList;
	}

	public void setConfilctPublishList(List<ExportPublishConflictVO> confilctPublishList) {
		this.confilctPublishList = confilctPublishList;
	}

	public List<ExportPublishConflictVO> getConfilctPublishList() {
		return confilctPublishList;
	}

	public void setConflictExportThemeList(List<ExportThemeVO> conflictExportThemeList) {
		this.conflictExportThemeList = conflictExportThemeList;
	}

	public List<ExportThemeVO> getConflictExportThemeList() {
		return conflictExportThemeList;
	}

	public void setThemeID(String themeID) {
        this.themeID = themeID;
    }

    public String getThemeID() {
        return themeID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeNewName(String themeNewName) {
        this.themeNewName = themeNewName;
    }

    public String getThemeNewName() {
        return themeNewName;
    }

    /**
     * Joins the group name and the original theme name with a slash: group "Finance" and theme
     * "Q1" give "Finance/Q1". A null part shows up as the text "null" through string
     * concatenation.
     */
    public String getThemePath() {
        return this.groupName + "/" + themeName;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getStrategy() {
        return strategy;
    }

    public Map<String, AbstractPublishImportModel> getPublishImportModels() {
        return publishImportModels;
    }

    public void setPublishImportModels(Map<String, AbstractPublishImportModel> publishImportModels) {
        this.publishImportModels = publishImportModels;
    }

    /**
     * True only when publishStrategy equals the name of the overwrite constant. A null strategy
     * gives false, since calling equals with a null argument returns false.
     */
    public boolean publishOverwrite(){
        return ExportThemeVO.PublishConflictStrategy.overwrite.name().equals(publishStrategy);
    }

    public void setPublishStrategy(String publishStrategy) {
        this.publishStrategy = publishStrategy;
    }

    public String getPublishStrategy() {
        return publishStrategy;
    }

    /**
     * Returns the stored set itself, not a copy; null until setMapPath is called.
     */
    public Set<String> getMapPath(){
        return this.mapPaths;
    }

    public void setMapPath(Set<String> paths){
        this.mapPaths = paths;
    }

    public String getSourceStrategy() {
        return sourceStrategy;
    }

    public void setSourceStrategy(String sourceStrategy) {
        this.sourceStrategy = sourceStrategy;
    }

    public Map<String, String> getImportSubjectPathAndId() {
		return importSubjectPathAndId;
	}

	public void setImportSubjectPathAndId(Map<String, String> importSubjectPathAndId) {
		this.importSubjectPathAndId = importSubjectPathAndId;
	}

	public Map<String, String> getImportCardPathAndId() {
		return importCardPathAndId;
	}

	public void setImportCardPathAndId(Map<String, String> importCardPathAndId) {
		this.importCardPathAndId = importCardPathAndId;
	}

	public Map<String, String> getImportAppmenuPathAndId() {
		return importAppmenuPathAndId;
	}

	public void setImportAppmenuPathAndId(Map<String, String> importAppmenuPathAndId) {
		this.importAppmenuPathAndId = importAppmenuPathAndId;
	}

	public Map<String, String> getImportQingCenterPathAndId() {
		return importQingCenterPathAndId;
	}

	public void setImportQingCenterPathAndId(Map<String, String> importQingCenterPathAndId) {
		this.importQingCenterPathAndId = importQingCenterPathAndId;
	}

	/**
	 * Routes all three appmenu variants to one map and all three qingcenter variants to another,
	 * so those variants share entries; subject and card each have their own map. Any other
	 * reference type returns null, which callers must check, and a null refType throws
	 * NullPointerException at the switch.
	 */
	public Map<String, String> getPathAndIdByType(RefTypeEnum refType) {
		switch (refType) {
	        case appmenu:
	        case appmenu_qing:
	        case appmenu_rpt:
	            return importAppmenuPathAndId;
	        case qingcenter:
	        case qingcenter_qing:
	        case qingcenter_rpt:
	            return importQingCenterPathAndId;
	        case subject:
	            return importSubjectPathAndId;
	        case card:
	            return importCardPathAndId;
	        default:
	            return null;
	    }
	}

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getThemeGroupId() {
        return themeGroupId;
    }

    public void setThemeGroupId(String themeGroupId) {
        this.themeGroupId = themeGroupId;
    }

    /**
     * Instance form of the key, using this model's group, type and name in that order.
     */
    public String getKey(){
        return AbstractThemeImportModel.getKey(this.groupName, this.themeType, this.themeName );
    }

    /**
     * Passes group, type and name in this fixed order to StringUtils.join with SPLIT_CHAR. Keys
     * built here and by the instance method match only when callers keep that order, and
     * themeNewName plays no part.
     */
    public static String getKey(String groupName, String themeType, String themeName){
        List<String> keyList = new ArrayList<String>();
        keyList.add(groupName);
        keyList.add(themeType);
        keyList.add(themeName);
        return StringUtils.join( keyList, SPLIT_CHAR );
    }

    /**
     * Copies eight identity and strategy fields. themeNewName, sourceStrategy, nameSpace, the
     * archive, the conflict lists and the path maps are not carried over, so the view shows the
     * original themeName.
     */
    public ExportThemeVO toExportThemeVO(){
        ExportThemeVO exportThemeVO = new ExportThemeVO();
        exportThemeVO.setThemeID( this.themeID );
        exportThemeVO.setThemeName( this.themeName );
        exportThemeVO.setDescription( this.description );
        exportThemeVO.setThemeType( this.themeType );
        exportThemeVO.setThemeGroupID( this.themeGroupId );
        exportThemeVO.setThemeGroupName( this.groupName );
        exportThemeVO.setStrategy( this.strategy );
        exportThemeVO.setPublishStrategy( this.publishStrategy );
        return exportThemeVO;
    }

}
