/*
 * Carries one scheduled-push configuration between layers as a mutable bean. It holds identity and
 * naming, the source, the Schedule and whether it is active, the thumbnail, layout geometry, the
 * owning user, and warning-rule details. It has no logic: every accessor reads or writes one field
 * with no validation or copying.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

import com.dornemex.bos.qing.schedule.model.Schedule;

public class LappSchedulePushConfigModel {
	private String id;
	private String name;
	private String nameRule;
	private String descText;
	private String tagId;
	private String sourceType;
	/**
	 * Keeps the caller's Schedule reference itself, so changes made through either reference are
	 * shared.
	 */
	private Schedule schedule;
	/**
	 * Defaults to false until setOpenSchedule(true) is called.
	 */
	private boolean openSchedule;
	private String thumbnailPath;
	/**
	 * schemaType and pushTargetType are plain ints that default to 0, so an unset value cannot be
	 * told apart from a real 0.
	 */
	private int schemaType;
	private String sourceName;
	private String sourceGroupName;
	private String layoutType;
	private int pushTargetType;
	private String userId;
	private String userName;
	/**
	 * The six geometry ints also default to 0 and accept negative values; nothing here checks
	 * their range.
	 */
	private int apeWidth;
	private int apeHeight;
	private int scoLeft;
	private int scoTop;
	private int apeLeft;
	private int apeTop;
	/**
	 * This is the only field with a non-default initial value: permission is assumed true until
	 * setHasPermission(false) is called.
	 */
	private boolean isHasPermission = true;
	/**
	 * Stored as a String, so any unit or format is up to the caller.
	 */
	private String fileSize; //图文消息中的fileSize字段
	private String warningRuleName; //预警规则名称
	private boolean warningRuleStatus; //预警规则状态

	/**
	 * A boxed Long, so null means unset, unlike the int fields.
	 */
	private Long createTime;

	/**
	 * Kept separately from createTime; setting one does not update the other.
	 */
	private String createFormatTime;

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getCreateFormatTime() {
		return createFormatTime;
	}

	public void setCreateFormatTime(String createFormatTime) {
		this.createFormatTime = createFormatTime;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getSourceGroupName() {
		return sourceGroupName;
	}

	public void setSourceGroupName(String sourceGroupName) {
		this.sourceGroupName = sourceGroupName;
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

	public void setName(String name) {
		this.name = name;
	}

	public String getNameRule() {
		return nameRule;
	}

	public void setNameRule(String nameRule) {
		this.nameRule = nameRule;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public boolean isOpenSchedule() {
		return openSchedule;
	}

	public void setOpenSchedule(boolean openSchedule) {
		this.openSchedule = openSchedule;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int getSchemaType() {
		return schemaType;
	}

	public void setSchemaType(int schemaType) {
		this.schemaType = schemaType;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public int getPushTargetType() {
		return pushTargetType;
	}

	public void setPushTargetType(int pushTargetType) {
		this.pushTargetType = pushTargetType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getApeWidth() {
		return apeWidth;
	}

	public void setApeWidth(int apeWidth) {
		this.apeWidth = apeWidth;
	}

	public int getApeHeight() {
		return apeHeight;
	}

	public void setApeHeight(int apeHeight) {
		this.apeHeight = apeHeight;
	}

	public int getScoLeft() {
		return scoLeft;
	}

	public void setScoLeft(int scoLeft) {
		this.scoLeft = scoLeft;
	}

	public int getScoTop() {
		return scoTop;
	}

	public void setScoTop(int scoTop) {
		this.scoTop = scoTop;
	}

	public int getApeLeft() {
		return apeLeft;
	}

	public void setApeLeft(int apeLeft) {
		this.apeLeft = apeLeft;
	}

	public int getApeTop() {
		return apeTop;
	}

	public void setApeTop(int apeTop) {
		this.apeTop = apeTop;
	}

	/**
	 * Under JavaBeans naming, this getter and setHasPermission form the property hasPermission,
	 * not isHasPermission.
	 */
	public boolean isHasPermission() {
		return isHasPermission;
	}

	public void setHasPermission(boolean isHasPermission) {
		this.isHasPermission = isHasPermission;
	}

	public String getWarningRuleName() {
		return warningRuleName;
	}

	public void setWarningRuleName(String warningRuleName) {
		this.warningRuleName = warningRuleName;
	}

	/**
	 * Uses a get prefix for a boolean. JavaBeans introspection still accepts it, which gives the
	 * property warningRuleStatus.
	 */
	public boolean getWarningRuleStatus() {
		return warningRuleStatus;
	}

	public void setWarningRuleStatus(boolean warningRuleStatus) {
		this.warningRuleStatus = warningRuleStatus;
	}

}
