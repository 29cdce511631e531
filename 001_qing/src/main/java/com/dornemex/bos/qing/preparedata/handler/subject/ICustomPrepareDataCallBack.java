package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.cache.ThemeDataSource;

/**
 * 分析主题抽取过程-数据抽取的回调函数
 * 
 *
 */
public interface ICustomPrepareDataCallBack {
	/**
	 * 抽取过程正常完成
	 * 
	 * @param themeDataSource 抽取的数据源
	 */
	public void finishCustomTask(ThemeDataSource themeDataSource);
}
