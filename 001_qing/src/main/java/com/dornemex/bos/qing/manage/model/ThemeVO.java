/*
 * Data holder describing one theme: its ID, group ID and group name, name, description, image URL,
 * type, and creation and modification dates as strings. It also holds the flags isPreset,
 * isEncrypted and isLocked plus an order number. Each field has one getter and one setter and no
 * other logic, and values are neither checked nor converted. The booleans start false and orderID
 * starts at 0 until set.
 */
package com.dornemex.bos.qing.manage.model;

public class ThemeVO {
	private String themeID;
	private String themeGroupID;
	private String themeName;
	private String themeGroupName;
	private String description;
	private String imgUrl;
	private String themeType;
	private String createDate;
	private String modifyDate;
	private boolean isPreset;
	private int orderID;
	private boolean isEncrypted;
	private boolean isLocked;

	/**
	 * The boolean accessors follow the JavaBeans pattern for a boolean property: the getters start
	 * with is and the setters drop it (setEncrypted, setPreset, setLocked), so bean tools see
	 * properties named encrypted, preset and locked.
	 */
	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public int getOrderID() {
		return orderID;
	}

	/**
	 * The parameter name ordeID stands as written; it sets orderID.
	 */
	public void setOrderID(int ordeID) {
		this.orderID = ordeID;
	}

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getThemeGroupID() {
		return themeGroupID;
	}

	public void setThemeGroupID(String themeGroupID) {
		this.themeGroupID = themeGroupID;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Returns the stored type string unchanged; null until setThemeType is called.
	 */
	public String getThemeType() {

		return themeType;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}

	public boolean isPreset() {
		return isPreset;
	}

	public void setPreset(boolean isPreset) {
		this.isPreset = isPreset;
	}

	public String getThemeGroupName() {
		return themeGroupName;
	}

	public void setThemeGroupName(String themeGroupName) {
		this.themeGroupName = themeGroupName;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
