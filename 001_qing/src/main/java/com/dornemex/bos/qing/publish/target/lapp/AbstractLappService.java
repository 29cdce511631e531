/*
 * Serves request handlers for managing published dashboards and their scheduled pushes. Each
 * handler reads string values from a parameter map and hands them to a domain object. It returns
 * the bytes from ResponseUtil.output, either a success wrap or the caught exception. LappDomain,
 * LappSyncDomain, ThumbnailDomain and PublishInfoDao are built lazily from the inherited
 * qingContext, tx, dbExcuter and scheduleEngine, then cached on the instance. Push-config handlers
 * instead get a fresh domain from LappSchedulePushDomainFactory on every call, chosen by the
 * numeric push target type. Input that is parsed before a try block throws to the caller instead
 * of becoming an error response.
 */
package com.dornemex.bos.qing.publish.target.lapp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.core.model.ExecutingModelWrapper;
import com.dornemex.bos.qing.core.model.ModelJsonDecoder;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.data.exception.CronExpressionParseException;
import com.dornemex.bos.qing.domain.AbstractDomain;
import com.dornemex.bos.qing.domain.ExportDomain;
import com.dornemex.bos.qing.domain.SquareExecuteDomain;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.publish.AbstractPublishManageService;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.LappPublishVO;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfig;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishedDataSourceInfoVO;
import com.dornemex.bos.qing.publish.target.lapp.model.PushRecord;
import com.dornemex.bos.qing.publish.target.lapp.model.ThirdPartyConfig;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushDomain;
import com.dornemex.bos.qing.publish.target.lapp.push.LappSchedulePushDomainFactory;
import com.dornemex.bos.qing.publish.thumbnail.domain.ThumbnailDomain;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailUrlModel;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailVO;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.AbstractScheduleEngine;
import com.dornemex.bos.qing.schema.model.SchemaContentVO;
import com.dornemex.bos.qing.service.Associate;
import com.dornemex.bos.qing.service.IExecutable;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractLappService extends AbstractPublishManageService implements IExecutable {
	private static final String PUBLISH_ID = "publishId";
	/**
	 * Request key for the path prefix passed through to saving and updating push configs and to
	 * changing schedule state.
	 */
	private static final String PARAM_PATH_PREFIX = "paramPathPrefix";
	private static final String PUSH_TARGET_TYPE = "pushTargetType";//集成目标的推送类型
	private static final String CONFIG_ID = "configId";
	private static final String PUSH_RECORD_ID = "pushRecordId";

	/**
	 * Stays null until setDataSourceCreator is called; it is then handed to every
	 * SquareExecuteDomain and to updateLappThumbnail, so those handlers see null if it was never
	 * set.
	 */
	private AbstractDomain.IDataSourceCreator dataSourceCreator;
	/**
	 * Cached domains and DAO, each created on the first call to its getter and reused for the life
	 * of this service instance.
	 */
	private LappDomain lappDomain;
	private LappSyncDomain lappSyncDomain;
	private ThumbnailDomain thumbnailDomain;
	private PublishInfoDao publishInfoDao;

	/**
	 * Resolves the context for a user type; updateLappThumbnail passes the raw lappUserType
	 * request value straight in.
	 */
	protected abstract LappContext getLappContext(String lappUserType);
	private static final String APPID = "qing";
	
	public ThumbnailDomain getThumbnailDomain() {
		if(thumbnailDomain == null){
			// Built with the schedule engine, like LappDomain; only LappSyncDomain and
			// PublishInfoDao are created without it.
			thumbnailDomain = new ThumbnailDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return thumbnailDomain;
	}
	
	public void setDataSourceCreator(AbstractDomain.IDataSourceCreator dataSourceCreator) {
		this.dataSourceCreator = dataSourceCreator;
	}

	@Override
	protected LappDomain getPublishManageDomain() {
		if(lappDomain == null){
			lappDomain = new LappDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return lappDomain;
	}
	
	protected LappSyncDomain getLappSyncDomain() {
		if(lappSyncDomain == null){
			lappSyncDomain = new LappSyncDomain(qingContext, tx, dbExcuter);
		}
		return lappSyncDomain;
	}
	
	protected PublishInfoDao getPublishInfoDao() {
		if (publishInfoDao == null) {
			publishInfoDao = new PublishInfoDao(dbExcuter);
		}
		return publishInfoDao;
	}

	/**
	 * Renders the square model decoded from the modelWrapper JSON into a temporary PNG and returns
	 * only the temp file's name, not the image bytes. Width defaults to 250 and height to 120 when
	 * missing or empty. For example width "400" with no height gives a 400 by 120 image. A
	 * non-numeric size or undecodable model throws before the try and reaches the caller.
	 */
	@Associate(data = true)
	@BehaviorAssociate(behavior = false)
	public byte[] exportSquareImg(Map<String, String> params) {
		String modelWrapper = params.get("modelWrapper");
		String height = params.get("height");
		String width = params.get("width");
		SquareExecuteDomain executeDomain = createSquareExecuteDomain();
		ExportDomain exportDomain = new ExportDomain();
		// The temp file is created before rendering, so it exists even when the export below fails
		// and the exception is returned.
		IQingFile exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
		int iwidth = 250;
		int iheight = 120;
		if (height != null && !height.isEmpty()) {
			iheight = Integer.parseInt(height);
		}
		if (width != null && !width.isEmpty()) {
			iwidth = Integer.parseInt(width);
		}
		ExecutingModelWrapper emw = ModelJsonDecoder.decodeForExecuting(modelWrapper);
		try {
			exportDomain.doExportSquareImage(iwidth, iheight, exportFile, emw.getSquareModel(), executeDomain, "png");
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}

		ResponseSuccessWrap wrap = new ResponseSuccessWrap(exportFile.getName());

		return ResponseUtil.output(wrap);

	}

	/**
	 * Builds a new execute domain on each call, never cached, bound to the shared data source
	 * creator and the current context's i18n settings.
	 */
	private SquareExecuteDomain createSquareExecuteDomain() {
		SquareExecuteDomain domain = new SquareExecuteDomain(dataSourceCreator);
		domain.setI18nContext(qingContext.getIi18nContext());
		return domain;
	}

	/**
	 * Returns the schema content stored for one publish; a missing publishId is passed on as null.
	 */
	public byte[] loadLappSchema(Map<String, String> params) {
		String publishId = params.get("publishId");
		try {
			SchemaContentVO rs = getPublishManageDomain().loadSchema(publishId);
			return ResponseUtil.output(new ResponseSuccessWrap(rs));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Returns the same schema as loadLappSchema plus the operation list, under the keys
	 * schemaContentVo and operation. Both lookups use the same publishId, and the flags null,
	 * true, false are fixed here.
	 */
	public byte[] loadLappSchemaWithOper(Map<String, String> params) {
		String publishId = params.get("publishId");
		try {
			SchemaContentVO rs = getPublishManageDomain().loadSchema(publishId);
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("schemaContentVo", rs);
			result.put("operation", getPublishManageDomain().loadPublishOperList(publishId, null, true, false));
			
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Looks up data source details for a publish by its id and tag; both values are passed on
	 * unchecked.
	 */
	public byte[] getPublishedDataSourceInfo(Map<String, String> params) {
		String tag = params.get("tag");
		String publishId = params.get("publishId");
		try {
			PublishedDataSourceInfoVO publishedDataSourceInfoVO = getPublishManageDomain().getPublishedDataSourceInfo(publishId, tag);
			return ResponseUtil.output(new ResponseSuccessWrap(publishedDataSourceInfoVO));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Returns the extract time for a tag as a string, wrapped as the response payload.
	 */
	public byte[] getExtractDataTime(Map<String, String> params) {
		String tag = params.get("tag");
		try {
			String extractDataTime = getPublishManageDomain().getExtractDataTime(tag);

			return ResponseUtil.output(new ResponseSuccessWrap(extractDataTime));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Fills one fresh VO in order: id, permission info, thumbnail info, then the
	 * cancelled-permission map, all looked up by the same publishId. The target type is set to 2
	 * for every result.
	 */
	public byte[] loadPublishInfo(Map<String, String> params) {
		String publishId = params.get("publishId");
		try {
			LappPublishVO vo = new LappPublishVO();
			vo.setPublishTargetType(2);
			vo.setId(publishId);
			getPublishManageDomain().setPublishPermissionInfo(vo);
			// 加载仪表板缩略图信息
			ThumbnailInfo thumbnailInfo = getThumbnailDomain().loadThumbnailInfoByPublishId(publishId);
			vo.setThumbnailInfo(thumbnailInfo);
			vo.setNoOperValueMap(getPublishManageDomain().loadUserCancelPermission(publishId));
			return ResponseUtil.output(new ResponseSuccessWrap(vo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] loadPublishInfoByPublishIdArr(Map<String, String> params) {
		try {
			// The ids arrive as a JSON string array; malformed JSON throws inside the try and is
			// returned as an error response.
			String[] publishIdArr = JsonUtil.decodeFromString(params.get("publishIdArr"), String[].class);
			List<LappPublishVO> lappPublishVOList = getPublishManageDomain().loadPublishInfoByPublishIdArr(publishIdArr);
			return ResponseUtil.output(new ResponseSuccessWrap(lappPublishVOList));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Sort field and order are forwarded exactly as received and are null when the request omits
	 * them.
	 */
	public byte[] loadAllPublishInfosByPagination(Map<String, String> params) {
		try {
			String[] publishIdArr = JsonUtil.decodeFromString(params.get("publishIdArr"), String[].class);
			String sortField = params.get("sortField");
			String sortOrder = params.get("sortOrder");

			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadAllPublishInfosByPagination(publishIdArr, sortField, sortOrder)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 保存仪表板的缩略图。
	 */
	public byte[] saveThumbnailInfo(Map<String, String> params) {
		String thumbnailInfoJsonString = params.get("thumbnailInfo");//前端提交的仪表板缩略图模型
		boolean overWrite = Boolean.parseBoolean(params.get("overWrite"));//是否覆盖入库
		// overWrite above is false unless the value reads "true" in any letter case, including
		// when the key is absent; the user id always comes from the session context, not the
		// request.
		String userId = qingContext.getUserId();

		// Decoding runs before the try, so malformed thumbnail JSON throws to the caller instead
		// of producing an error response.
		ThumbnailInfo thumbnailInfo = (ThumbnailInfo) ModelJsonDecoder.decode(thumbnailInfoJsonString, ThumbnailInfo.class);
		try {
			ThumbnailVO thumbnailVO = getThumbnailDomain().saveThumbnailInfo(thumbnailInfo, userId, overWrite, null);
			return ResponseUtil.output(new ResponseSuccessWrap(thumbnailVO));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	/**
	 * 加载仪表板的缩略图。
	 */
	public byte[] getThumbnailInfo(Map<String, String> params) {
		String publishId = params.get("publishId");
		try {
			// Uses the same lookup that loadPublishInfo uses to fill its thumbnail field.
			ThumbnailInfo thumbnailInfo = getThumbnailDomain().loadThumbnailInfoByPublishId(publishId);
			return ResponseUtil.output(new ResponseSuccessWrap(thumbnailInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	/**
	 * 修改仪表板的缩略图配置。
	 */
	public byte[] updateThumbnailInfo(Map<String, String> params) {
		String thumbnailInfoJsonString = params.get("thumbnailInfo");//前端提交的仪表板缩略图模型
		String publishName = params.get("publishName");
		String userId = qingContext.getUserId();
		// As in saveThumbnailInfo, decoding sits outside the try; on success the response carries
		// only true, not the saved record.
		ThumbnailInfo thumbnailInfo = (ThumbnailInfo) ModelJsonDecoder.decode(thumbnailInfoJsonString, ThumbnailInfo.class);
		try {
			getThumbnailDomain().saveOrUpdateThumbnailInfo(thumbnailInfo, userId, publishName);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * The config JSON is parsed twice. First it is decoded generically just to read the push
	 * target type. Then the factory picks the domain for that type and the domain parses the same
	 * JSON into its own model. Before saving, any non-empty thumbnail path is retagged as an
	 * image-library file.
	 */
	public byte[] saveConfigInfo(Map<String, String> params) {
		String tag = params.get("tag");
		String modelBookStr = params.get("modelBook");
		String thumbnailModelBookStr = params.get("thumbnailModelBook");
		String configStr = params.get("configModel");
		String dsbPublishId = params.get("dsbPublishId");
		String scene = params.get("scene");
		String paramPathPrefix = params.get(PARAM_PATH_PREFIX);
		// Both decodes here run before the try, so a missing or malformed configModel or thumbnail
		// book throws to the caller.
		ModelBook thumbnailModelBook = (ModelBook) ModelJsonDecoder.decode(thumbnailModelBookStr, ModelBook.class);
		int pushTarget = (JsonUtil.decodeFromString(configStr,
				AbstractLappSchedulePushConfigModel.class)).getLappSchedulePushConfigModel().getPushTargetType();
		try {
			PushTargetType pushTargetType = PushTargetType.fromPersistance(pushTarget);
			AbstractLappSchedulePushDomain domain = LappSchedulePushDomainFactory.createDomain(pushTargetType,
					qingContext, tx, dbExcuter, scheduleEngine);
			AbstractLappSchedulePushConfigModel pushConfigModel = domain.parseToModel(configStr);
			LappSchedulePushConfigModel lappSchedulePushConfigModel = pushConfigModel.getLappSchedulePushConfigModel();
			// Unlike updateConfigInfo, this retags any non-empty path, without checking that it
			// looks like JSON.
			setQingFileTypeOfThumbnailUrlModel(lappSchedulePushConfigModel);
			domain.saveConfigInfo(tag, pushConfigModel, modelBookStr, thumbnailModelBook, paramPathPrefix, dsbPublishId, scene);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] loadConfigInfo(Map<String, String> params) {
		// Parsed outside the try: a missing or non-numeric pushTargetType throws
		// NumberFormatException to the caller.
		int pushTarget = Integer.parseInt(params.get(PUSH_TARGET_TYPE));
		try {
			PushTargetType pushTargetType = PushTargetType.fromPersistance(pushTarget);
			AbstractLappSchedulePushDomain domain = LappSchedulePushDomainFactory.createDomain(pushTargetType,
					qingContext, tx, dbExcuter, scheduleEngine);
			// Only the type is given; the second argument is always null here.
			return ResponseUtil.output(new ResponseSuccessWrap(domain.loadConfigInfo(pushTargetType, null)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	// 缩略图路径标记为图库文件类型
	private void setQingFileTypeOfThumbnailUrlModel(LappSchedulePushConfigModel lappSchedulePushConfigModel) {
		// The path is expected to be a JSON object. It is parsed, its file type is set to the
		// image-library subfolder, and it is re-encoded and written back into the same model. A
		// null or empty path leaves the model unchanged.
		String thumbnailPath = lappSchedulePushConfigModel.getThumbnailPath();
		if (StringUtils.isNotEmpty(thumbnailPath)) {
			ThumbnailUrlModel thumbnailUrlModel = ThumbnailUrlModel.fromJsonObject(thumbnailPath);
			String qingFileType = QingPersistentFileType.IMAGE_LIBRARY.getSubFolder();
			thumbnailUrlModel.setQingFileType(qingFileType);
			thumbnailPath = thumbnailUrlModel.toJsonObject();
			lappSchedulePushConfigModel.setThumbnailPath(thumbnailPath);
		}
	}

	/**
	 * Same two-step parse as saveConfigInfo, but it updates an existing config. The retagging step
	 * runs only when the thumbnail path contains "{".
	 */
	public byte[] updateConfigInfo(Map<String, String> params) {
		String configStr = params.get("configModel");
		String paramPathPrefix = params.get(PARAM_PATH_PREFIX);
		int pushTarget = (JsonUtil.decodeFromString(configStr,
				AbstractLappSchedulePushConfigModel.class)).getLappSchedulePushConfigModel().getPushTargetType();
		try {
			PushTargetType pushTargetType = PushTargetType.fromPersistance(pushTarget);
			AbstractLappSchedulePushDomain domain = LappSchedulePushDomainFactory.createDomain(pushTargetType,
					qingContext, tx, dbExcuter, scheduleEngine);
			AbstractLappSchedulePushConfigModel pushConfigModel = domain.parseToModel(configStr);
			LappSchedulePushConfigModel lappSchedulePushConfigModel = pushConfigModel.getLappSchedulePushConfigModel();
			// For example a stored plain path string has no "{" and is saved unchanged, while a
			// JSON path object is parsed and retagged.
			String thumbnailPath = lappSchedulePushConfigModel.getThumbnailPath();
			// 仅处理JSON格式的缩略图路径
			if (StringUtils.isNotEmpty(thumbnailPath) && thumbnailPath.indexOf("{") > -1) {
				setQingFileTypeOfThumbnailUrlModel(lappSchedulePushConfigModel);
			}
			domain.updateConfigInfo(pushConfigModel, paramPathPrefix);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] deleteConfigInfo(Map<String, String> params) {
		String configId = params.get(CONFIG_ID);
		// The push type must be sent along with the config id, because it selects which domain
		// performs the delete.
		int pushTarget = Integer.parseInt(params.get(PUSH_TARGET_TYPE));
		try {
			PushTargetType pushTargetType = PushTargetType.fromPersistance(pushTarget);
			AbstractLappSchedulePushDomain domain = LappSchedulePushDomainFactory.createDomain(pushTargetType,
					qingContext, tx, dbExcuter, scheduleEngine);
			domain.deleteConfigInfo(configId);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] loadAllPushRecord(Map<String, String> params) {
		String configId = params.get(CONFIG_ID);
		try {
			// Returns the push records of one config; a missing configId is passed as null.
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadAllPushRecord(configId)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] loadPushRecordErrorInfo(Map<String, String> params) {
		// Returns the stored error details of a single push record.
		String pushRecordId = params.get(PUSH_RECORD_ID);
		try {
			return ResponseUtil.output(new ResponseSuccessWrap(getPublishManageDomain().loadPushRecordErrorInfo(pushRecordId)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] deletePushRecord(Map<String, String> params) {
		String yzjPushRecordModelJsonString = params.get("arrYzjPushRecordModel");
		// The list is decoded untyped. Each element is then encoded back to JSON and decoded as a
		// PushRecord to get the typed model. This all runs before the try, so bad input throws to
		// the caller. An empty list still reaches the delete call.
		List<String> yzjPushRecordModelList = (List<String>) JsonUtil.decodeFromString(yzjPushRecordModelJsonString, List.class);
		List<PushRecord> yzjPushRecordList = new ArrayList<PushRecord>(yzjPushRecordModelList.size());
		for (int i = 0; i < yzjPushRecordModelList.size(); i++) {
			PushRecord yzjPushRecord = (PushRecord) ModelJsonDecoder.decode(JsonUtil.encodeToString(yzjPushRecordModelList.get(i)), PushRecord.class);
			yzjPushRecordList.add(yzjPushRecord);
		}
		try {
			getPublishManageDomain().deletePushRecordAndAnalysis(yzjPushRecordList);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] updateScheduleState(Map<String, String> params) {
		String configId = params.get(CONFIG_ID);
		// false unless the value is "true" in any letter case, so a missing value means the
		// schedule is turned off.
		boolean openSchedule = Boolean.parseBoolean(params.get("openSchedule"));
		String paramPathPrefix = params.get(PARAM_PATH_PREFIX);
		try {
			getPublishManageDomain().updateScheduleState(openSchedule, configId, paramPathPrefix);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Loads the model book of a push config through the type-specific domain and returns it under
	 * the key model.
	 */
	public byte[] loadPushSchema(Map<String, String> params) {
		String configId = params.get(CONFIG_ID);
		int pushTarget = Integer.parseInt(params.get(PUSH_TARGET_TYPE));
		try {
			AbstractLappSchedulePushDomain domain = LappSchedulePushDomainFactory.createDomain(PushTargetType.fromPersistance(pushTarget),
					qingContext, tx, dbExcuter, scheduleEngine);
			ModelBook modelBook = domain.loadPushSchema(configId);
			Map<String, Object> rs = new HashMap<String, Object>();
			rs.put("model", modelBook);
			return ResponseUtil.output(new ResponseSuccessWrap(rs));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] updatePushSchema(Map<String, String> params) {
		String configId = params.get(CONFIG_ID);
		int pushTarget = Integer.parseInt(params.get(PUSH_TARGET_TYPE));
		// The model book stays a raw JSON string here; parsing it is left to the domain.
		String jsonModelBook = params.get("model");
		try {
			AbstractLappSchedulePushDomain domain = LappSchedulePushDomainFactory.createDomain(PushTargetType.fromPersistance(pushTarget),
					qingContext, tx, dbExcuter, scheduleEngine);
			domain.updatePushSchema(configId, jsonModelBook);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Regenerates the thumbnail of a published app and returns its image path. When the path is
	 * non-empty, it is also published on the server channel to the page identified by
	 * fromPageClientId under subscribeKey. An empty path skips the notification but is still
	 * returned.
	 */
	@Associate(data = true)
	public byte[] updateLappThumbnail(Map<String, String> params) {
		String lappId = params.get("lappId");
		String schemaId = params.get("schemaId");
		String subscribeKey = params.get("subscribeKey");
		String clientId = params.get("fromPageClientId");
		String lappUserType = params.get("lappUserType");
		try {
			String imagePath = getPublishManageDomain().updateLappThumbnail(createSquareExecuteDomain(),
					lappId, schemaId, getLappContext(lappUserType), dataSourceCreator);
			if(!StringUtils.isEmpty(imagePath)) {
				ServerChannelMessagePublisher.publish(clientId, subscribeKey, imagePath);
			}
			return ResponseUtil.output(new ResponseSuccessWrap(imagePath));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	/**
	 * Only ParseException is caught and wrapped as CronExpressionParseException, so the client
	 * gets that specific error type. Any other exception from the engine propagates to the caller.
	 */
	public byte[] cronExpression(Map<String, String> params) {
		String cronExpression = params.get("cron");
		try {
			List<String> result = AbstractScheduleEngine.cronExpression(cronExpression);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(result);
			return ResponseUtil.output(wrap);
        } catch (ParseException e) {
        	CronExpressionParseException exception = new CronExpressionParseException(e);
            return ResponseUtil.output(exception);
        }
	};
	
	public abstract byte[] loadThirdPartyConfig(Map<String, String> params);
	
	/**
	 * Returns the config as saved by the domain, not the decoded input.
	 */
	public byte[] updateThirdPartyConfig(Map<String, String> params) {
		try {
			ThirdPartyConfig thirdPartyConfig = JsonUtil.decodeFromString(params.get("thirdPartyConfig"), ThirdPartyConfig.class);
			ThirdPartyConfig result = getPublishManageDomain().saveOrUpdateThirdPartyConfig(thirdPartyConfig);
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] deleteThirdPartyConfig(Map<String, String> params) {
		try {
			// Takes no request values; the domain decides which config is removed.
			getPublishManageDomain().deleteThirdPartyConfig();
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	/**
	 * 结束数据中心的同步任务
	 */
	public byte[] finishSync(Map<String, String> params) {
		try {
			// Null when the key is absent; it is passed to the sync domain as is.
			String datacenterUUID = params.get("datacenterUUID");
			getLappSyncDomain().finishSync(datacenterUUID);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public abstract byte[] loadDatacenterInfo(Map<String, String> params);
	
	public abstract byte[] getLappContext(Map<String, String> params);
	
	public abstract byte[] getLappContextsByIds(Map<String, String> params);
	
	public abstract byte[] loadPermissionLappContexts(Map<String, String> params);
	
	/**
	 * Converts epoch-millisecond strings to formatted date-time strings in place and returns both
	 * lists under their request keys. The loop length comes from createTimes. Entries of
	 * updateTimes beyond that length are left unconverted, and the size check skips a shorter
	 * updateTimes. For example ["1500", ""] with ["2500"] converts "1500" and "2500" and leaves ""
	 * as is. A non-numeric entry throws inside the try and returns an error response.
	 */
	public byte[] updateModelTime(Map<String, String> params) {
		try {
			ArrayList<String> createTimes = (ArrayList<String>)JsonUtil.decodeFromString(params.get("arrCreateTime"), ArrayList.class);
			ArrayList<String> updateTimes = (ArrayList<String>)JsonUtil.decodeFromString(params.get("arrUpdateTime"), ArrayList.class);
			int len = createTimes.size();
			Map<String, List<String>> result = new HashMap<String, List<String>>(len);
			for (int i=0;i<len;i++) {
				String createTime = createTimes.get(i);
				if (!StringUtils.isEmpty(createTime)) {
					createTimes.set(i, IntegratedHelper.formatDateTime(new Date(Long.parseLong(createTime))));
				}
				if ((updateTimes.size() > i ) && (!StringUtils.isEmpty(updateTimes.get(i)))) {
					updateTimes.set(i, IntegratedHelper.formatDateTime(new Date(Long.parseLong(updateTimes.get(i)))));
				}
			}
			result.put("arrCreateTime", createTimes);
			result.put("arrUpdateTime", updateTimes);
			return ResponseUtil.output(new ResponseSuccessWrap(result));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public byte[] updatePublishLappConfigs(Map<String, String> params) {
		try {
			// The TypeToken keeps the element type, so Gson builds PublishLappConfig objects;
			// decoding with a plain List class would give untyped maps.
			List<PublishLappConfig> publishLappConfigs = new Gson().fromJson(params.get("publishLappConfigs"), new TypeToken<List<PublishLappConfig>>(){}.getType());
			getPublishManageDomain().updatePublishLappConfigs(publishLappConfigs);
			return ResponseUtil.output(new ResponseSuccessWrap(true));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	public abstract byte[] getAllLappContextsByUserIds(Map<String, String> params);
	
	/**
	 * 云应用上下文操作的结果
	 */
	public static class LappContextResult {
		private boolean success = true; 			// 操作总状态
	    private List<Map<String, String>> authorizedUsers; 	// 已成功授权的用户列表
	    private List<String> failedUserNames; 		// 失败的用户名称列表
	    private List<String> failedUserIds; 		// 失败的用户ID列表
	    private int othersCount; 					// 其他用户数量
		
		public boolean isSuccess() {
			return success;
		}
		
		public void setSuccess(boolean success) {
			this.success = success;
		}
		
		public List<Map<String, String>> getAuthorizedUsers() {
			return authorizedUsers;
		}
		
		public void setAuthorizedUsers(List<Map<String, String>> authorizedUsers) {
			this.authorizedUsers = authorizedUsers;
		}
		
		public List<String> getFailedUserNames() {
			return failedUserNames;
		}
		
		public void setFailedUserNames(List<String> failedUserNames) {
			this.failedUserNames = failedUserNames;
		}
		
		public List<String> getFailedUserIds() {
			return failedUserIds;
		}
		
		public void setFailedUserIds(List<String> failedUserIds) {
			this.failedUserIds = failedUserIds;
		}
		
		public int getOthersCount() {
			return othersCount;
		}
		
		public void setOthersCount(int othersCount) {
			this.othersCount = othersCount;
		}
	}
	
	/**
	 * Loads the push-record config for the session user and the given push type. The wrap is
	 * handed to interestInBehavior before it is serialized.
	 */
	public byte[] loadPushRecordConfigInfo(Map<String, String> params) {
		try {
			int pushTargetType = Integer.parseInt(params.get(PUSH_TARGET_TYPE));
			String userId = qingContext.getUserId();
			PushRecordConfig lappStorageSetVO = getPublishManageDomain().loadPushRecordConfigInfo(userId, pushTargetType);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(lappStorageSetVO);
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
	
	/**
	 * Builds a new config for the session user; strategy and value are stored as the raw request
	 * strings, null when absent. A missing or non-numeric pushTargetType throws inside the try and
	 * returns an error response.
	 */
	public byte[] saveLappPushRecordConfig(Map<String, String> params) {
		try {
			int pushTargetType = Integer.parseInt(params.get(PUSH_TARGET_TYPE));
			String strategy = params.get("strategy");
			String value = params.get("value");
			//推送记录配置
			PushRecordConfig lappPushRecordConfig = new PushRecordConfig();
			lappPushRecordConfig.setUserId(qingContext.getUserId());
			lappPushRecordConfig.setPushTargetType(pushTargetType);
			lappPushRecordConfig.setStrategy(strategy);
			lappPushRecordConfig.setValue(value);
			getPublishManageDomain().saveLappPushRecordConfig(lappPushRecordConfig);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(true);
			interestInBehavior(wrap, 0L, null);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}
}
