/*
 * Adds subject parameters to the common preparation context: theme id, creator, save mode and an
 * optional custom callback. A multi-file callback is created on demand around this context's
 * progress model. getException reports any error that callback recorded, so errors only show once
 * the callback has been created and used.
 */
package com.dornemex.bos.qing.preparedata.preparedatacontext;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.preparedata.handler.subject.ICustomPrepareDataCallBack;
import com.dornemex.bos.qing.preparedata.handler.subject.IMultiFileCallbackFunction;
import com.dornemex.bos.qing.preparedata.handler.subject.MultiFilePrepareDataCallBackImpl;

/**
 * 准备数据抽取所需的各种参数
 */
public class SubjectPrepareDataContext extends AbstractPrepareDataContext {

	private String themeId;
	
	/**
	 * Defaults to true unless a caller turns it off.
	 */
	private boolean isSaveMode = true;
	
	private String creatorId;
	
	/**
	 * Null until getSubjectPrepareDataCallBackImpl is first called.
	 */
	private IMultiFileCallbackFunction MultiFilePrepareDataCallBackImpl; 
	
	private ICustomPrepareDataCallBack customPrepareDataCallBack;
	
	public String getThemeId() {
		return themeId;
	}
	
	public void setCustomPrepareDataCallBack(ICustomPrepareDataCallBack customPrepareDataCallBack) {
		this.customPrepareDataCallBack = customPrepareDataCallBack;
	}
	
	public ICustomPrepareDataCallBack getCustomPrepareDataCallBack() {
		return this.customPrepareDataCallBack;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	
	/**
	 * Builds the callback once from getProgressModel(), so the progress model is created here if
	 * it does not exist yet.
	 */
	public IMultiFileCallbackFunction getSubjectPrepareDataCallBackImpl() {
		if (null == MultiFilePrepareDataCallBackImpl) {
			MultiFilePrepareDataCallBackImpl = new MultiFilePrepareDataCallBackImpl(this.getProgressModel());
		}
		return this.MultiFilePrepareDataCallBackImpl;
	}
	

	public boolean isSaveMode() {
		return isSaveMode;
	}

	public void setSaveMode(boolean isSaveMode) {
		this.isSaveMode = isSaveMode;
	}
	
public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	@Override
	public AbstractQingException getException() {
		// Returns null both when the callback was never created and when it holds no exception.
		if (MultiFilePrepareDataCallBackImpl != null) {
			AbstractQingException exception = MultiFilePrepareDataCallBackImpl.getException();
			if (exception != null) {
				return exception;
			}
		}
		return null;
	}
}
