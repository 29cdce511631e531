package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;

/**
 * 多接口分析主题抽取过程中的回调函数，在这里处理进度消息的控制
 * 
 *
 */
public interface IMultiFileCallbackFunction extends IMultiFilePrepareDataCallBack {
	
	/**
	 * Records whether the extracted metadata differs from what was cached before. Implementations
	 * copy the flag into their progress model.
	 */
	public void setMetaChanged(boolean metaChange);
	
	/**
	 * 完成所有实体语义的抽取过程，
	 * 
	 * @param e 如果过程异常，则必要指定异常信息，如果不是异常则为null
	 */
	public void finishAll(AbstractQingException e);
	
	/**
	 * 完成所有实体语义的抽取过程，
	 * 
	 * @param exception 对前台提示的信息
	 * @param errorCode 错误码
	 */
	public void finishAll(String exception, int errorCode);
	
	/**
	 * 获取抽取过程中的异常
	 * 
	 * @return 返回null表示过程正常，否则为异常
	 */
	public AbstractQingException getException();
}
