/*
 * Implements the environment for a private deployment, where no HTTP call is made. Requests become
 * a parameter map handed to the ILappPrivateStrategy registered with CustomStrategyRegistrar, and
 * files go through FileFactory. The strategy is looked up again on each use, and its path prefix
 * roots every icon and thumbnail URL.
 */
package com.dornemex.bos.qing.publish.target.lapp.env;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappPrivateStrategy;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class LappPrivateEnv extends AbstractLappEnv{

	private static final String LAPP_TIMINGPUSH_DASHBOARD_THUMBNAIL = "dashboard_thumbnail.png";
	private static final String LAPP_RESOURCE_PREFIX = "/qinganalysis/lightapp-private/";
	
	/**
	 * Throws RuntimeException when no strategy is registered, so every URL method and post method
	 * fails the same way until one is.
	 */
	private ILappPrivateStrategy getLappStrategyImpl(){
		ILappPrivateStrategy lappPrivateStrategy = CustomStrategyRegistrar
				.getStrategy(ILappPrivateStrategy.class);
		if (lappPrivateStrategy == null) {
			throw new RuntimeException("cannot found the implement of ILappStrategy.");
		}
		return lappPrivateStrategy;
	}
	
	/**
	 * A strategy prefix of /ctx yields /ctx/qinganalysis/lightapp-private/, and the icon constants
	 * are appended to that.
	 */
	private String getLappResourcePrefix(){
		return getLappStrategyImpl().getLappPathPrefix() + LAPP_RESOURCE_PREFIX;
	}

	@Override
	public String getLeftTopIconUrl() {
		return getLappResourcePrefix() + QING_SCHEDULE_PUSH_LEFTTOP_ICON_URL;
	}

	@Override
	public String getDefaultThumbnailIconUrl() {
		return getLappResourcePrefix() + QING_SCHEDULE_PUSH_THUMBNAIL_ICON_URL;
	}

	@Override
	public String getDownloadThumbnailUrl(String thumbnail) {
		// 定时推送图标使用默认图标
		if (LAPP_TIMINGPUSH_DASHBOARD_THUMBNAIL.equals(thumbnail)){
			return getLappResourcePrefix() + QING_SCHEDULE_PUSH_DSB_THUMBNAIL_ICON_URL;
		}
		// Any other name goes to the loadLappImg.do endpoint. With prefix /ctx and name a.png the
		// result is /ctx/auth/qing/loadLappImg.do?fileName=a.png&fileType=lapp-thumbnail.
		return getLappStrategyImpl().getLappPathPrefix() + "/auth/qing/loadLappImg.do?fileName="+thumbnail+"&fileType=lapp-thumbnail";
	}

	@Override
	public byte[] getDownloadThumbnail(String thumbnail) {
		byte[] result = null;
		// A read failure is logged and turned into an empty array, so callers get no exception on
		// IOException.
		try {
			result = FileFactory.getFileContent(QingPersistentFileType.LAPP_THUMBNAIL, thumbnail);
		} catch (IOException e) {
			LogUtil.error("private lightapp downloadFile() occours an exception!",e);
			result = new byte[0];
		}
		return result;
	}

	@Override
	public String post(LappApiEnum lappApiEnum, Map<String, String> headerParam,
			String bodyJson, Map<String, String> paramMap){
		
        // The API path gets a leading slash before Base64 encoding; lappAnalysisMgr/rollBack is
        // sent as the encoding of /lappAnalysisMgr/rollBack.
        String serviceType = StringUtils.encodeToBase64String("/"+lappApiEnum.getLappApi());
        
        Map<String, String[]> parameterMap = new HashMap<String, String[]>(16);
	    parameterMap.put("serviceType", new String[]{serviceType});
	    // The body goes under the key the strategy names, not under a fixed key.
	    parameterMap.put(getLappStrategyImpl().getLappBodyJsonKey(), new String[]{bodyJson});
		// paramMap must be non-null. Its entries are written last, so a key equal to serviceType
		// or to the body key replaces the earlier value.
		for(Map.Entry<String, String> entry : paramMap.entrySet()){
			parameterMap.put(entry.getKey(), new String[]{entry.getValue()});
		}
		
		byte[] result = getLappStrategyImpl().doLappPrivateInfo(QingContext.getCurrent(), parameterMap);
		
		// The bytes returned by the strategy are decoded as UTF-8.
		return new String(result, Charset.forName("utf-8"));
	}

	@Override
	public String postByForm(LappApiEnum lappApiEnum, Map<String, String> headerParam, Map<String, String> formParams,
			Map<String, String> paramMap) {
		String serviceType = StringUtils.encodeToBase64String("/"+lappApiEnum.getLappApi());
        Map<String, String[]> parameterMap = new HashMap<String, String[]>(16);
	    parameterMap.put("serviceType", new String[]{serviceType});
	    for(Map.Entry<String, String> entry : paramMap.entrySet()){
			parameterMap.put(entry.getKey(), new String[]{entry.getValue()});
		}
	    // formParams are added after paramMap, so a key present in both keeps the form value.
	    for(Map.Entry<String, String> entry : formParams.entrySet()){
			parameterMap.put(entry.getKey(), new String[]{entry.getValue()});
		}
		byte[] result = getLappStrategyImpl().doLappPrivateInfo(QingContext.getCurrent(), parameterMap);
		
		return new String(result, Charset.forName("utf-8"));
	}

	@Override
	public String postFile(LappApiEnum lappApi, Map<String, String> headerParam, InputStream inputStream,String fileName) {
		try {
			// Stores the stream in a new temporary upload file and returns that file's name as the
			// reference instead of contacting a server. If writing fails, it logs the error and
			// returns null.
			IQingFile qingFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
			qingFile.write(new CopyWriteCall(inputStream,false), true);
			return qingFile.getName();
		} catch (IOException e) {
			LogUtil.error("private lightapp postFile() occours an exception!",e);
			return null;
		}
	}

	
	@Override
	public boolean isConnAvailable() {
		// Reports true unconditionally; nothing is probed.
		return true;
	}
}
