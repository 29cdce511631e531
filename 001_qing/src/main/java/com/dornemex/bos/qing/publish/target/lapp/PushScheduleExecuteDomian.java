/*
 * Runs one scheduled robot push for a lapp configuration and provides the clean-up for a push that
 * fails. savePublish loads the config for the current user, appends the date to its name, builds a
 * new PublishPO and saves the dashboard or schema model as a publish. saveLappContent then takes
 * that PublishPO and makes two remote posts: one saves the analysis and one adds the share person.
 * It then builds the entrance URL, sends the message through the service chosen by the push target
 * type, and stores the push record. Collaborators are built lazily from the four injected
 * dependencies, so the setters must run first. The analysisId and pushAnswered fields carry the
 * last saveLappContent outcome to deleteGarbage.
 */
package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.exceptionlog.domain.ExceptionLogDomain;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLog;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLogBizTypeEnum;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.PublishManageDomianFactory;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.exception.PublishEncryptedLicenseException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSchemaModel;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.domain.DsbTimingPushDomain;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.exception.ErrorCode;
import com.dornemex.bos.qing.publish.target.lapp.exception.ExecuteSqlException;
import com.dornemex.bos.qing.publish.target.lapp.exception.LappException;
import com.dornemex.bos.qing.publish.target.lapp.exception.ScheduleException;
import com.dornemex.bos.qing.publish.target.lapp.model.HttpRequestErrorResult;
import com.dornemex.bos.qing.publish.target.lapp.model.HttpRequestSuccessResult;
import com.dornemex.bos.qing.publish.target.lapp.model.LappAnalysisInfo;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PushRecord;
import com.dornemex.bos.qing.publish.target.lapp.model.PushSharePersonInfo;
import com.dornemex.bos.qing.publish.target.lapp.model.ViewTypeEnum;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageService;
import com.dornemex.bos.qing.publish.target.lapp.push.PushMessageServiceFactory;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappStrategy;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.ModelBookUtil;
import com.dornemex.bos.qing.util.URLUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PushScheduleExecuteDomian {

	/**
	 * Serves both as the key read from lappContext and as the name of the query parameter copied
	 * into the entrance URLs.
	 */
	private static final String ACCOUNT_ID = "accountId";
	// lapp 入口路径
	private static String LAPP_ENTRANCE = "/qing/lappEntrance.do";

	/**
	 * These four are the injected dependencies; every lazy getter below builds its helper from
	 * them on first use, so the setters must be called before any other method.
	 */
	private QingContext qingContext;
	private LappDao lappDao;
	private IDBExcuter dbExcuter;
	private ITransactionManagement tx;
	private PublishInfoDao publishInfoDao;
	private LappDomain lappDomain;
	private IScheduleEngine scheduleEngine;
	private ExceptionLogDomain exceptionLogDomain;
	private DsbTimingPushDomain dsbTimingPushDomain;
	private LappSyncDomain lappSyncDomain;
	/**
	 * A second instance sharing the same four dependencies; savePushInfo writes the exception log
	 * through it, so that instance keeps its own analysisId and pushAnswered.
	 */
	private PushScheduleExecuteDomian pushScheduleExecuteDomian;
	/**
	 * Reassigned from the registrar on every getLappStrategyImpl call, so it only caches the last
	 * lookup.
	 */
	private ILappStrategy lappStrategy;
	// The analysis the last saveLappContent saved, kept for the clean-up of a push that fails after it.
	private String analysisId;
	// Whether the last saveLappContent got the push service's answer: the service cleans up a failed push itself,
	// and a partial one (4300114) keeps its record, snapshot and analysis.
	private boolean pushAnswered;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Built once from the dbExcuter value current at the first call; setting a new dbExcuter
	 * afterwards does not reach the cached dao, and the same holds for the other lazy getters.
	 */
	private LappDao getLappDao() {
		if (lappDao == null) {
			lappDao = new LappDao(dbExcuter);
		}
		return lappDao;
	}

	private LappDomain getLappDomain() {
		if (lappDomain == null) {
			lappDomain = new LappDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return lappDomain;
	}

	protected PublishInfoDao getPublishInfoDao() {
		if (publishInfoDao == null) {
			publishInfoDao = new PublishInfoDao(dbExcuter);
		}
		return publishInfoDao;
	}

	private ExceptionLogDomain getExceptionLogDomain() {
		if (exceptionLogDomain == null) {
			exceptionLogDomain = new ExceptionLogDomain(tx, dbExcuter);
		}
		return exceptionLogDomain;
	}

	private DsbTimingPushDomain getDsbTimingPushDomain() {
		if (dsbTimingPushDomain == null) {
			dsbTimingPushDomain = new DsbTimingPushDomain(dbExcuter, qingContext, tx);
		}
		return dsbTimingPushDomain;
	}

	private LappSyncDomain getLappSyncDomain() {
		if (lappSyncDomain == null) {
			lappSyncDomain = new LappSyncDomain(qingContext, tx, dbExcuter);
		}
		return lappSyncDomain;
	}

	/**
	 * Copies only the four dependencies; the lazily built helpers and the push state of this
	 * instance are not shared with the copy.
	 */
	public PushScheduleExecuteDomian getPushScheduleExecuteDomian() {
		if (pushScheduleExecuteDomian == null) {
			pushScheduleExecuteDomian = new PushScheduleExecuteDomian();
			pushScheduleExecuteDomian.setDbExcuter(this.dbExcuter);
			pushScheduleExecuteDomian.setQingContext(this.qingContext);
			pushScheduleExecuteDomian.setTx(this.tx);
			pushScheduleExecuteDomian.setScheduleEngine(scheduleEngine);
		}
		return pushScheduleExecuteDomian;
	}

	private ILappStrategy getLappStrategyImpl() {
		// Throws a RuntimeException when no ILappStrategy is registered; both URL builders call
		// this before posting, so nothing remote is saved in that case.
		if ((lappStrategy = CustomStrategyRegistrar.getStrategy(ILappStrategy.class)) == null) {
			throw new RuntimeException("cannot found the implement of ILappStrategy.");
		}

		return lappStrategy;
	}

	/**
	 * Order matters: addSystemTime renames the config in place before getPublishPO copies its
	 * name. The renamed model stays local, so only the returned PublishPO carries the dated name
	 * and the new publish id.
	 */
	public PublishPO savePublish(String tag, String configId, Map<String, String> lappContext,
			List<IQingFile> savedQingFiles) throws AbstractQingIntegratedException, PersistentModelParseException,
			PersistentModelTooModernException, PublishException, SQLException, XmlParsingException, IOException {
		LappSchedulePushConfigModel pushConfigModel = getPushConfigById(configId);
		addSystemTime(pushConfigModel);
		PublishPO publishPO = getPublishPO(pushConfigModel);
		savePublishInfo(tag, pushConfigModel, publishPO, savedQingFiles);
		return publishPO;
	}

	/**
	 * @return analysisId
	 */
	public String saveLappContent(String thumbnailFileName, String sParamPathPrefix,
			LappSchedulePushConfigModel pushConfigModel, PublishPO publishPO, Map<String, String> yzjInfo,
			Map<String, String> lappContext) throws AbstractQingException, InterruptedException {
		// Runs two remote calls (save the analysis, then add the share person), builds the
		// entrance URL, pushes, and saves the push record. A null response from either call throws
		// ScheduleException 4300104. A response with no data is decoded again as an error result
		// and thrown with the remote code. The analysisId is returned only when the whole chain
		// completes; otherwise an exception is thrown and getAnalysisId gives what was saved.
		analysisId = null;
		// Both fields are reset first, so a failure before the analysis is saved leaves
		// getAnalysisId null and isPushAnswered false instead of the previous push's values.
		pushAnswered = false;

		// 获取不同页面类型的常量信息
		String sView = null;
		String viewType = null;
		// Schema type 1 maps to the square view and sView "10". Type 0 maps to the longer view and
		// any other type to the dashboard view; in both of those cases sView stays null.
		if (pushConfigModel.getSchemaType() == 1) {
			sView = "10";
			viewType = ViewTypeEnum.SQUARE.toPersistance();
		} else if (pushConfigModel.getSchemaType() == 0) {
			viewType = ViewTypeEnum.LONGER.toPersistance();
		} else {
			viewType = ViewTypeEnum.DASHBOARD.toPersistance();
		}

		// 保存分析信息
		String lappEntranceUrlPrefix = sParamPathPrefix + LAPP_ENTRANCE;
		// This first URL carries tag, accountId, publishId and view. The later push URL rebuilds
		// from the same prefix and carries analysisId and sharingTargetId instead of tag.
		String saveLappAnalysisStr = saveLappAnalysis(thumbnailFileName, pushConfigModel, lappContext, publishPO,
				lappEntranceUrlPrefix, sView, viewType);
		if (saveLappAnalysisStr == null) {
			throw new ScheduleException(Messages.getMLS(qingContext, "failToSendRequest", "发送请求失败",
					Messages.ProjectName.QING_THEME), ErrorCode.FAILED_TO_SEND_REQUEST);
		}
		HttpRequestSuccessResult saveLappAnalysis = JsonUtil.decodeFromString(
				saveLappAnalysisStr, HttpRequestSuccessResult.class);

		// Success is judged only by a non-null data field; otherwise the same JSON text is decoded
		// a second time as an error result, and its message and code become the ScheduleException.
		if (saveLappAnalysis.getData() != null) {
			@SuppressWarnings("unchecked")
			Map<String, String> analysisMap = (Map<String, String>) saveLappAnalysis.getData();
			// Stored in the field before the share call, so if anything later fails the caller can
			// still fetch this id to delete the remote analysis.
			analysisId = analysisMap.get("id");
			// The remote largeThumb replaces the thumbnail argument, and that value is what doPush
			// sends with the message.
			thumbnailFileName = analysisMap.get("largeThumb");

			// 添加分享人
			String sharePersonInfoStr = addSharePersonInfo(pushConfigModel, yzjInfo, lappContext, analysisId);
			if (sharePersonInfoStr == null) {
				throw new ScheduleException(Messages.getMLS(qingContext, "failToSendRequest", "发送请求失败",
						Messages.ProjectName.QING_THEME), ErrorCode.FAILED_TO_SEND_REQUEST);
			}
			HttpRequestSuccessResult sharePersonInfo = JsonUtil.decodeFromString(
					sharePersonInfoStr, HttpRequestSuccessResult.class);

			if (sharePersonInfo.getData() != null) {
				// The share call's data is treated as a URL, and only its sharingTargetId query
				// parameter is kept.
				String sharingTargetId = URLUtil.getUrlParam((String) sharePersonInfo.getData(),
						"sharingTargetId");

				lappEntranceUrlPrefix = URLUtil.appendParamToUrl(lappEntranceUrlPrefix,
						ACCOUNT_ID, lappContext.get(ACCOUNT_ID));
				lappEntranceUrlPrefix = URLUtil.appendParamToUrl(lappEntranceUrlPrefix,
						"publishId", publishPO.getId());
				lappEntranceUrlPrefix = URLUtil.appendParamToUrl(lappEntranceUrlPrefix,
						"analysisId", analysisId);
				lappEntranceUrlPrefix = URLUtil.appendParamToUrl(lappEntranceUrlPrefix,
						"sharingTargetId", sharingTargetId);
				lappEntranceUrlPrefix = URLUtil.appendParamToUrl(lappEntranceUrlPrefix, "view",
						sView);
				lappEntranceUrlPrefix = getLappStrategyImpl().addExtraParamsToUrl(lappEntranceUrlPrefix);

				// 推送消息
				PushTargetType pushTargetType = PushTargetType.fromPersistance(pushConfigModel.getPushTargetType());
				AbstractPushMessageService pushMessageService = PushMessageServiceFactory
						.createPushMessageServcie(pushTargetType, qingContext, tx, dbExcuter, scheduleEngine);
				// Placed after the analysis and share person are saved remotely and before any
				// message is sent, so a stop here leaves an analysis that needs deleteGarbage.
				ServerRequestInvokeContext.staticCheckInterrupt(ServerRequestInvokeContext.get());
				AbstractPushMessageResult pushMessageResult = pushMessageService.doPush(lappEntranceUrlPrefix,
						pushConfigModel, thumbnailFileName, analysisId, publishPO.getId());
				// Set only once doPush returns; an exception from doPush leaves it false, while a
				// failure in savePushInfo afterwards still reports true.
				pushAnswered = true;

				// 保存推送信息
				savePushInfo(pushConfigModel, pushMessageResult, publishPO, analysisId);
			} else {
				HttpRequestErrorResult httpRequestErrorResult = JsonUtil.decodeFromString(
						sharePersonInfoStr, HttpRequestErrorResult.class);
				throw new ScheduleException(httpRequestErrorResult.getErrorMessage(),
						httpRequestErrorResult.getErrorCode());
			}
		} else {
			HttpRequestErrorResult httpRequestErrorResult = JsonUtil.decodeFromString(
					saveLappAnalysisStr, HttpRequestErrorResult.class);
			throw new ScheduleException(httpRequestErrorResult.getErrorMessage(),
					httpRequestErrorResult.getErrorCode());
		}
		return analysisId;
	}

	public String getAnalysisId() {
		return analysisId;
	}

	public boolean isPushAnswered() {
		return pushAnswered;
	}

	/**
	 * Does nothing for a null analysisId, so clean-up after a failure that came before the
	 * analysis was saved is harmless; the record passed on carries only the config and analysis
	 * ids.
	 */
	public void deleteAnalysis(String configId, String analysisId) throws AbstractQingIntegratedException,
			LappException {
		if (analysisId != null) {
			PushRecord yzjPushRecord = new PushRecord();
			yzjPushRecord.setAnalysisId(analysisId);
			yzjPushRecord.setConfigId(configId);
			getLappDomain().deleteAnalysis(yzjPushRecord);
		}
	}

	public void savePublishInfo(String tag, LappSchedulePushConfigModel pushConfigModel, PublishPO publishPO,
			List<IQingFile> savedQingFiles) throws AbstractQingIntegratedException, PublishException, SQLException,
			PersistentModelParseException, PersistentModelTooModernException, XmlParsingException, IOException {
		// 保存发布信息
		// 拿到推送模型的schema和schema_ref
		String configId = pushConfigModel.getId();
		// The config's schema type becomes the source on the SchemaAttrVO in the non-dashboard
		// branch.
		int schemaSourceType = pushConfigModel.getSchemaType();
		PublishSourceEnum publishSourceEnum = PublishSourceEnum.valueOf(pushConfigModel.getSourceType());

		// sourceModel
		AbstractPublishSourceModel abstractPublishSourceModel = null;

		// Dashboards are loaded through DsbTimingPushDomain. Its parse exception is rewrapped as
		// the core PersistentModelParseException, and a license failure becomes
		// PublishEncryptedLicenseException with the same message and code.
		if (publishSourceEnum == PublishSourceEnum.dashboard) {
			try {
				abstractPublishSourceModel = getDsbTimingPushDomain().loadPublishDashboardModel(
						pushConfigModel.getId(), 2);
			} catch (com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException e) {
				throw new PersistentModelParseException(e);
			} catch (EncryptedLicenseCheckException e) {
				throw new PublishEncryptedLicenseException(e.getMessage(), e.getErrorCode());
			}
		} else {
			// schema content
			byte[] schemaContentBytes = getLappDao().getSchemaContent(configId);

			// schema ref
			List<OutsideReference> outsideRef = getLappDao().loadSchemaRef(configId);

			// The stored schema bytes are parsed, then fixReferences applies the saved outside
			// references, so the model is published with its references resolved.
			ModelBook modelBook = ModelBookUtil.fromByte(schemaContentBytes);
			modelBook.fixReferences(outsideRef);

			abstractPublishSourceModel = new PublishSchemaModel();

			SchemaAttrVO schemaAttr = new SchemaAttrVO();
			schemaAttr.setSource(schemaSourceType);
			// The single schema attribute is marked default because the publish holds exactly one
			// source model.
			schemaAttr.setIsDefault(true);

			((PublishSchemaModel) abstractPublishSourceModel).setSchemaAttr(schemaAttr);
			((PublishSchemaModel) abstractPublishSourceModel).setSchemaContent(modelBook);
		}

		// 保存发布
		AbstractPublishManageDomain publishManageDomain = PublishManageDomianFactory.getPublishManageDomian(
				2, qingContext, tx, dbExcuter, null);
		// Capacity 1 because exactly one source model is published per push.
		List<AbstractPublishSourceModel> abstractPublishSourceModelList = new ArrayList<AbstractPublishSourceModel>(1);
		abstractPublishSourceModelList.add(abstractPublishSourceModel);

		// tag and savedQingFiles pass straight through; the publish target type 2 matches the one
		// set in getPublishPO.
		publishManageDomain.savePublishByModel(tag, publishPO, null, abstractPublishSourceModelList, savedQingFiles);
	}

	/**
	 * Returns the raw response text of the save-analysis post; saveLappContent handles null and
	 * error replies.
	 */
	public String saveLappAnalysis(String thumbnailFileName, LappSchedulePushConfigModel pushConfigModel,
			Map<String, String> lappContext, PublishPO publishPO, String lappEntranceUrl, String sView,
			String viewType) throws AbstractQingException {
		LappAnalysisInfo lappAnalysisInfo = new LappAnalysisInfo();
		// No authorized users are set on the analysis.
		lappAnalysisInfo.setAuthorizedUsers(null);
		lappAnalysisInfo.setDescription(pushConfigModel.getDescText());
		lappAnalysisInfo.setLayoutType(pushConfigModel.getLayoutType());
		lappAnalysisInfo.setName(pushConfigModel.getName());
		lappAnalysisInfo.setParentId(LappHelper.getLappAnalysisParentId());
		lappAnalysisInfo.setScene(lappContext.get("scene"));
		lappAnalysisInfo.setLargeThumb(thumbnailFileName);
		lappAnalysisInfo.setViewType(viewType);

		// Example: prefix "p/qing/lappEntrance.do" with tag T, account A and publish P yields the
		// entrance URL with tag, accountId, publishId and view appended, followed by any strategy
		// parameters.
		String url = URLUtil.appendParamToUrl(lappEntranceUrl,
				"tag", pushConfigModel.getTagId());
		url = URLUtil.appendParamToUrl(url, ACCOUNT_ID, lappContext
				.get(ACCOUNT_ID));
		url = URLUtil.appendParamToUrl(url, "publishId",
				publishPO.getId());
		url = URLUtil.appendParamToUrl(url, "view", sView);
		url = getLappStrategyImpl().addExtraParamsToUrl(url);

		lappAnalysisInfo.setUrl(url);

		// Five entries, so the default-size map never resizes.
		Map<String, String> paramMap = new HashMap<String, String>(16);
		paramMap.put("model", JsonUtil.encodeToString(lappAnalysisInfo));
		// The config id, not a user id, identifies the caller as a robot push; addSharePersonInfo
		// sends the same pair and also uses the config id as creatorId.
		paramMap.put("lappUserId", pushConfigModel.getId());
		paramMap.put("lappUserType", LappContext.UserType.ROBOT_PUSH.toPersistance());
		// Sends the datacenter UUID recorded by the sync domain.
		paramMap.put("datacenterUUID", getLappSyncDomain().getSyncedDatacenterUUID());
		paramMap.put("webShare", "true");

		return LappHelper.post(LappApiEnum.QING_SCHEDULE_PUSH_SAVE_ANALYSIS_URL, null, null, paramMap);
	}

	public String addSharePersonInfo(LappSchedulePushConfigModel pushConfigModel, Map<String, String> yzjInfo,
			Map<String, String> lappContext, String analysisId) throws LappException {
		PushSharePersonInfo pushSharePersonInfo = new PushSharePersonInfo();
		pushSharePersonInfo.setAnalysisId(analysisId);
		// Avatar and creator name come from the yzjInfo map under these exact keys; a missing key
		// leaves that field null.
		pushSharePersonInfo.setAvatar(yzjInfo.get("userPictureFiled"));
		pushSharePersonInfo.setCreatorName(yzjInfo.get("userName"));
		pushSharePersonInfo.setCreatorId(pushConfigModel.getId());

		Map<String, String> paramMap = new HashMap<String, String>(16);
		paramMap.put("model", JsonUtil
				.encodeToString(pushSharePersonInfo));
		paramMap.put("webShare", "true");
		paramMap.put("lappUserId", pushConfigModel
				.getId());
		paramMap.put("lappUserType", LappContext.UserType.ROBOT_PUSH
				.toPersistance());

		// Returns the raw response text of the post; saveLappContent treats null as a send
		// failure.
		return LappHelper.post(LappApiEnum.QING_SCHEDULE_PUSH_ADD_SHARE_URL, null, null, paramMap);
	}

	public void savePushInfo(LappSchedulePushConfigModel pushConfigModel,
			AbstractPushMessageResult pushMessageResult, PublishPO publishPO, String analysisId)
			throws AbstractQingIntegratedException, LappException, InterruptedException {
		String userId = qingContext.getUserId();
		try {
			// 4300114 仍保存推送记录，并记录异常日志
			if (pushMessageResult != null
					&& pushMessageResult.getErrorCode() != 0
					&& pushMessageResult.getErrorCode() != ErrorCode.LAPP_YZJPUSH_PART_ERROR) {
				throw new LappException(pushMessageResult.getErrorMessage(), pushMessageResult.getErrorCode());
			} else {
				// The record id is kept so the partial-failure log below can point at this record.
				String recordId = savePushRecord(pushConfigModel, publishPO, analysisId, userId);
				if (pushMessageResult != null
						&& pushMessageResult.getErrorCode() == ErrorCode.LAPP_YZJPUSH_PART_ERROR) {
					ExceptionLog exceptionLog = new ExceptionLog();
					exceptionLog.bindException(new LappException(
							pushMessageResult.getErrorMessage(), pushMessageResult.getErrorCode()));
					// The log is written through the helper instance in its own beginRequired
					// block, so the saved record and its log stay together even though a
					// LappException follows.
					PushScheduleExecuteDomian pushScheduleExecuteDomian = getPushScheduleExecuteDomian();
					pushScheduleExecuteDomian.saveErrorInfo(recordId,
							exceptionLog);
					throw new LappException(pushMessageResult.getErrorMessage(), pushMessageResult.getErrorCode());
				}
			}
		} catch (SQLException e) {
			// Wraps SQLExceptions from both the record save and the error-log insert.
			throw new ExecuteSqlException("fail to save pushrecord", e);
		}
	}

	/**
	 * 
	 * @return recordId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private String savePushRecord(LappSchedulePushConfigModel pushConfigModel,
			PublishPO publishPO, String analysisId, String userId)
			throws AbstractQingIntegratedException, SQLException {
		PushRecord pushRecord = new PushRecord();
		pushRecord.setConfigId(pushConfigModel.getId());
		pushRecord.setName(pushConfigModel.getName());
		pushRecord.setAnalysisId(analysisId);
		pushRecord.setPublishId(publishPO.getId());
		// The dao stores the record under the current user and returns the new record id.
		return getLappDao().savePushRecord(pushRecord, userId);
	}

	public void saveErrorInfo(String recordId, ExceptionLog exceptionLog) throws AbstractQingIntegratedException,
			SQLException {
		try {
			// Either checked failure marks the transaction for rollback and is rethrown; end runs
			// in finally so the block is closed on every path.
			tx.beginRequired();
			// The log is tied to the push record through bizId, with the ROBOT_PUSH business type.
			exceptionLog.setBizId(recordId);
			exceptionLog.setBizTypeEnum(ExceptionLogBizTypeEnum.ROBOT_PUSH);
			getExceptionLogDomain().insert(exceptionLog);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}
	}

	/**
	 * 在报表或者仪表盘名称后加系统时间
	 * 
	 * @param yzjPushConfigModel
	 */
	private void addSystemTime(LappSchedulePushConfigModel yzjPushConfigModel) {
		// Runs only when a name rule is set. Example: name "Sales" and a rule become "Sales-" plus
		// today's date formatted by that rule in the user's locale. The config is changed in
		// place.
		if (yzjPushConfigModel.getNameRule() != null) {
			Locale locale = qingContext.getIi18nContext().getLanManager().getLocale();
			String dateStr = DateUtils.date2StrByLang(locale, yzjPushConfigModel.getNameRule(), new Date());
			yzjPushConfigModel.setName(yzjPushConfigModel.getName() + "-" + dateStr);
		}
	}

	/**
	 * 最后一次尝试，不再关心异常。
	 * 
	 * @param yzjPushConfigModel
	 * @param analysisId
	 * @param publishId
	 */
	public void deleteGarbage(LappSchedulePushConfigModel yzjPushConfigModel, String analysisId, String publishId) {
		// The analysis is deleted first, then the publish without a transaction. Both share one
		// try, so a failed analysis delete skips the publish delete and is only logged.
		try {
			deleteAnalysis(yzjPushConfigModel.getId(), analysisId);
			// A null publishId means the publish was never saved, so only the analysis is removed.
			if (publishId != null) {
				AbstractPublishManageDomain abstractPublishManageDomain = PublishManageDomianFactory
						.getPublishManageDomian(2, qingContext, tx, dbExcuter,
								scheduleEngine);
				abstractPublishManageDomain.deletePublishInfoNoTx(publishId);
			}
		} catch (LappException e) {
			LogUtil.error("delete publish info error", e);
		} catch (AbstractQingIntegratedException e) {
			LogUtil.error("delete publish info error", e);
		} catch (PublishException e) {
			LogUtil.error("delete publish info error", e);
		}
	}

	public LappSchedulePushConfigModel getPushConfigById(String configId)
			throws AbstractQingIntegratedException, ExecuteSqlException {
		String userId = qingContext.getUserId();

		LappSchedulePushConfigModel pushConfigModel = null;
		try {
			// The config is loaded for the current user. Integrated exceptions pass through
			// unchanged, and SQL errors are wrapped as ExecuteSqlException.
			pushConfigModel = getLappDao().loadPushConfigById(configId, userId);
		} catch (AbstractQingIntegratedException e) {
			throw e;
		} catch (SQLException e) {
			throw new ExecuteSqlException("fail to get yzjpush config model", e);
		}
		return pushConfigModel;
	}

	public PublishPO getPublishPO(LappSchedulePushConfigModel pushConfigModel) {
		// A fresh random UUID on every call, so each savePublish creates a distinct publish.
		String publishId = PublishUtil.getPublishId(UUID.randomUUID().toString());

		PublishPO publishPO = new PublishPO();
		publishPO.setCarryData(true);
		publishPO.setCanAnalysis(false);
		publishPO.setId(publishId);
		publishPO.setCreateTime(new Date());
		publishPO.setUpdateTime(new Date());
		publishPO.setImport(false);
		publishPO.setCreatorId(qingContext.getUserId());
		publishPO.setName(pushConfigModel.getName());
		// The path holds the config id, linking the publish back to its push configuration.
		publishPO.setPath(pushConfigModel.getId());
		publishPO.setTagId(pushConfigModel.getTagId());
		// Target type 2 is the same value passed to PublishManageDomianFactory when saving and
		// deleting these publishes.
		publishPO.setPublishTargetType(2);
		publishPO.setPublishSourceType(PublishSourceEnum.valueOf(pushConfigModel.getSourceType()));
		// The schema id is the fixed value "currentAnalysisState" rather than one taken from the
		// config.
		publishPO.setSchemaId("currentAnalysisState");
		publishPO.setTimingPush(true);

		return publishPO;
	}

	/**
	 * 判断配置项是否为当前登录人所创建
	 * 
	 * @param configId
	 * @return
	 * @throws AbstractQingIntegratedException
	 */
	public boolean isMyOwnConfig(String configId) throws ExecuteSqlException, AbstractQingIntegratedException {
		boolean myOwnConfig = false;
		String userId = qingContext.getUserId();
		// 判断所创建配置是否为当前用户所创建
		LappSchedulePushConfigModel pushModel = getPushConfigById(configId);
		// A missing config gives false rather than an exception.
		if (pushModel != null && userId.equals(pushModel.getUserId())) {
			myOwnConfig = true;
		}
		return myOwnConfig;
	}

	public int loadPushTargetTypeByConfigId(String configId)
			throws AbstractQingIntegratedException, SQLException {
		// Passes straight through to the dao, so SQL errors reach the caller unwrapped.
		return getLappDao().loadPushTargetTypeByConfigId(configId);
	}
}
