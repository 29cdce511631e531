/*
 * Plain data holder for a theme's detail view: creation and modification dates as strings, a data
 * strategy, a list of subject reference strings, and lists of publish entries and PushDetailVO
 * push entries. Values are only stored and returned; each list is kept by reference and starts
 * null.
 */
package com.dornemex.bos.qing.manage.model;

import com.dornemex.bos.qing.publish.model.PublishVO;

import java.util.List;

public class ThemeDetailVO {
	private String createDate;
	private String modifyDate;
	private String dataStrategy;
	private List<String> subRefByDsb;
	private List<PublishVO> publishVO;
	private List<PushDetailVO> pushDetail;

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDate() {
		return createDate;
	}
	
    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

	/**
	 * Writes the same modifyDate field as setModifyDate, so whichever of the two setters is called
	 * last decides the value.
	 */
	public void setThemeModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setDataStrategy(String dataStrategy) {
		this.dataStrategy = dataStrategy;
	}

	public String getDataStrategy() {
		return dataStrategy;
	}

	/**
	 * The field subRefByDsb is reached only through this pair of accessors named SubjectRefInDsb.
	 */
	public void setSubjectRefInDsb(List<String> subRefInDsb) {
		this.subRefByDsb = subRefInDsb;
	}

	public List<String> getSubjectRefInDsb() {
		return subRefByDsb;
	}

	public void setPublishVO(List<PublishVO> publishVO) {
		this.publishVO = publishVO;
	}

	public List<PublishVO> getPublishVO() {
		return publishVO;
	}

	public void setPushDetail(List<PushDetailVO> pushDetail) {
		this.pushDetail = pushDetail;
	}

	public List<PushDetailVO> getPushDetail() {
		return pushDetail;
	}
}
