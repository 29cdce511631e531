/*
 * Resolves lightweight-app settings from JVM system properties and declares the transport and
 * resource operations that a deployment environment must supply. The concrete getters call
 * System.getProperty each time, so a property changed at runtime takes effect on the next call.
 * getMobileServerHostUrl and getLappHomePageUrl build on getServerHostUrl, and getAppId also reads
 * the tenant of the current QingContext. Subclasses such as LappPrivateEnv supply the abstract
 * icon, thumbnail, post and connectivity methods.
 */
package com.dornemex.bos.qing.publish.target.lapp.env;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.InputStream;
import java.util.Map;

public abstract class AbstractLappEnv {

	private static final String QING_LIGHTAPP_SERVERURL = "qing.lightapp.serverurl";
	private static final String QING_LIGHTAPP_APPID = "qing.lightapp.appid";
	private static final String QING_LIGHTAPP_MOBILESERVERURL = "qing.lightapp.mobileserverurl";
	private static final String QING_LIGHTAPP_PUBLISHURL = "qing.lightapp.publishurl";
	public static final String QING_LIGHTAPP_PRIVATE_ACCOUNTIDS = "qing.lightapp.private.accountids";
    public static final String QING_LIGHTAPP_WXQYH_STANDARD_INTEGRATION = "qing.lightapp.wxqyh.standard.integration";
	private static final String QING_SCHEDULE_PUSH_LAPP_ANALYSIS_PARENT_ID = "-1";
	private static final String QING_LAPP_HOME_PAGE_URL = "index.html";
	protected static final String QING_SCHEDULE_PUSH_LEFTTOP_ICON_URL = "qing-lapp/core/resource/icon_qing.png";
	protected static final String QING_SCHEDULE_PUSH_THUMBNAIL_ICON_URL = "qing-lapp/core/resource/icon_chart.png";
	protected static final String QING_SCHEDULE_PUSH_DSB_THUMBNAIL_ICON_URL = "qing-lapp/core/resource/icon_chart_dsb.png";
	
	public String getServerHostUrl(){
		return System.getProperty(QING_LIGHTAPP_SERVERURL);
	}
	
	/**
	 * Looks up a tenant-scoped key first, so tenant t1 reads t1_qing.lightapp.appid. It falls back
	 * to the shared qing.lightapp.appid only when that value is null, empty or blank. A current
	 * QingContext is required.
	 */
	public String getAppId(){
		QingContext qingContext = QingContext.getCurrent();
		String value = System.getProperty(qingContext.getTenantId()+"_"+QING_LIGHTAPP_APPID);
		if (StringUtils.isBlank(value)){
			value = System.getProperty(QING_LIGHTAPP_APPID);
		}
		return value;
	}
	
	/**
	 * Returns the mobile URL if one is set and otherwise the server host URL, so a blank mobile
	 * setting makes both clients use one host.
	 */
	public String getMobileServerHostUrl(){
		String mobileServerUrl = System.getProperty(QING_LIGHTAPP_MOBILESERVERURL);
		if (StringUtils.isBlank(mobileServerUrl)){
			mobileServerUrl = getServerHostUrl();
		}
		return mobileServerUrl;
	}
	
	public String getConfiguredPublishUrlPrefix(){
		return System.getProperty(QING_LIGHTAPP_PUBLISHURL);
	}
	
	/**
	 * Returns a fixed parent id of -1 for every analysis; it is not read from configuration.
	 */
	public String getLappAnalysisParentId(){
		return QING_SCHEDULE_PUSH_LAPP_ANALYSIS_PARENT_ID;
	}
	
	public String getLappHomePageUrl(){
		return getServerHostUrl() + QING_LAPP_HOME_PAGE_URL;
	}
	
	/**
	 * 获取默认封面图片
	 */
	public abstract String getDefaultThumbnailIconUrl();
	
	/**
	 * 获取轻应用图标
	 */
	public abstract String getLeftTopIconUrl();
	
	/**
	 * 获取轻云封面图的下载地址
	 */
	public abstract String getDownloadThumbnailUrl(String thumbnail);
	
	/**
	 * 直接下载封面
	 */
	public abstract byte[] getDownloadThumbnail(String thumbnail);
	
	/**
	 * lightapp 对外开放的接口
	 */
	public abstract String post(LappApiEnum lappApi,Map<String, String> headerParam, String bodyJson,Map<String, String> paramMap);
	
	/**
	 * lightapp 以form形式对外开放的接口
	 */
	public abstract String postByForm(LappApiEnum lappApi,Map<String, String> headerParam, Map<String, String> bodyJson,Map<String, String> paramMap);
	
	/**
	 * lightapp 用于上传文件
	 */
	public abstract String postFile(LappApiEnum lappApi,Map<String, String> headerParam, InputStream inputStream,String fileName);

	/**
	 * LappPrivateEnv answers true without probing anything.
	 */
	public abstract boolean isConnAvailable();
}
