/*
 * Adds box-specific parameters (owner, box, share tag) to the common preparation context, plus a
 * multi-file callback that reports through this context's progress model.
 */
package com.dornemex.bos.qing.preparedata.preparedatacontext;

import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.preparedata.handler.subject.IMultiFileCallbackFunction;
import com.dornemex.bos.qing.preparedata.handler.subject.MultiFilePrepareDataCallBackImpl;

/**
 * 准备数据抽取所需的各种参数
 */
public class BoxPrepareDataContext extends AbstractPrepareDataContext {

	private String ownerId;
	private Box box;
	private String shareTag;
	
	private IMultiFileCallbackFunction prepareDataCallBackImpl;
	
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
	}
	
	public String getShareTag() {
		return shareTag;
	}

	public void setShareTag(String shareTag) {
		this.shareTag = shareTag;
	}

	/**
	 * Created on first call around getProgressModel(), which also builds that model if needed, so
	 * tag and timestamp should be set first.
	 */
	public IMultiFileCallbackFunction getPrepareDataCallBackImpl() {
		if (null == prepareDataCallBackImpl) {
			prepareDataCallBackImpl = new MultiFilePrepareDataCallBackImpl(getProgressModel());
		}
		return this.prepareDataCallBackImpl;
	}
}
