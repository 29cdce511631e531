/*
 * Manages chat-robot schedule push configs: it saves, loads, updates and deletes the shared lapp
 * config record together with its webhook rows, then writes an operation log. Save, update and
 * delete each run their database steps between tx.beginRequired and tx.end, marking rollback on
 * failure. They rethrow the error, wrapping PublishException as LappException and SQLException as
 * ExecuteSqlException. The op log is written only after tx.end, and only when the block did not
 * throw. Loading joins base configs with a config-id-to-webhooks map fetched in one query, fills
 * the publish source, and sums push-record file sizes into a KB/MB string.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;
import com.dornemex.bos.qing.publish.model.PushChatRobotDO;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.model.SceneType;
import com.dornemex.bos.qing.publish.oplog.PublishOpLog;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogParam;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogScene;
import com.dornemex.bos.qing.publish.target.lapp.exception.ExecuteSqlException;
import com.dornemex.bos.qing.publish.target.lapp.exception.LappException;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PushRecord;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushDomain;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRobotSchedulePushDomain extends AbstractLappSchedulePushDomain {

	public ChatRobotSchedulePushDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
			IScheduleEngine scheduleEngine) {
		super(qingContext, tx, dbExcuter, scheduleEngine);
	}

	/**
	 * The publish-permission check runs only when the tag id is non-null and PublishUtil.isPublish
	 * accepts it. Scene Longer checks analysis_timepush, scene Square checks card_timepush, and
	 * any other scene skips the check. The caller must pass a ChatRobotPushConfigModel, because
	 * the model is cast to that type after the base save.
	 */
	@Override
	public void saveConfigInfo(String tag, AbstractLappSchedulePushConfigModel pushConfigModel, String modelBookStr,
			ModelBook thumbnailModelBook, String lappEntranceUrl, String dsbPublishId, String scene)
			throws AbstractQingIntegratedException, LappException {
		try {
			tx.beginRequired();

			if (pushConfigModel.getLappSchedulePushConfigModel().getTagId() != null
					&& PublishUtil.isPublish(pushConfigModel.getLappSchedulePushConfigModel().getTagId())) {
				if (SceneType.Longer.name().equals(scene)) { // 分析
					judgePublishOperAuth(pushConfigModel.getLappSchedulePushConfigModel().getTagId(), dsbPublishId, OperCodeEnum.analysis_timepush);
				}
				if (SceneType.Square.name().equals(scene)) { // 微卡片
					judgePublishOperAuth(pushConfigModel.getLappSchedulePushConfigModel().getTagId(), dsbPublishId, OperCodeEnum.card_timepush);
				}
			}

			// The base config row is saved first, then the webhook rows, both in the same
			// transaction.
			getLappDomain().saveLappSchedulePushConfigInfo(tag, pushConfigModel.getLappSchedulePushConfigModel(), modelBookStr, thumbnailModelBook, lappEntranceUrl);

			ChatRobotPushConfigModel model = (ChatRobotPushConfigModel) pushConfigModel;
			saveChatRobotSchedulePushConfigInfo(model);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (PublishException e) {
			tx.markRollback();
			throw new LappException(e, e.getErrorCode());
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExecuteSqlException("fail to save chat robot push config model", e);
		} finally {
			tx.end();
		}

		// The op log is written after tx.end, with the config name as its single parameter.
		List<String> params = new ArrayList<String>(1);
		params.add(pushConfigModel.getLappSchedulePushConfigModel().getName());
		addOpLog(OpLogActionType.NEW, pushConfigModel.getLappSchedulePushConfigModel(), params, PublishOpLogParam.SINGLE_PARAM);
	}

	// 需要在最后填充上发布源
	@Override
	public List<? extends AbstractLappSchedulePushConfigModel> loadConfigInfo(PushTargetType pushTargetType, String configId)
			throws AbstractQingIntegratedException, ExecuteSqlException {
		String userId = qingContext.getUserId();
		List<ChatRobotPushConfigModel> pushConfigModels = new ArrayList<ChatRobotPushConfigModel>();

		try {
			// A null configId loads every config of this target type for the current user;
			// otherwise only the matching one is loaded.
			List<LappSchedulePushConfigModel> lappPushModels = configId == null
					? getLappDao().loadPushConfigModel(userId, pushTargetType)
					: getLappDao().loadPushConfigModelById(userId, pushTargetType, configId);
			// All webhooks are fetched in one query rather than one query per config.
			Map<String, List<String>> chatRobotWebhookMap = getChatRobotWebhookMap(lappPushModels);
			
			for (LappSchedulePushConfigModel lappPushModel : lappPushModels) {
				ChatRobotPushConfigModel model = new ChatRobotPushConfigModel();
				model.setLappSchedulePushConfigModel(lappPushModel);
				// A config with no webhook rows gets null here, because the map has no entry for
				// it.
				model.setWebhookList(chatRobotWebhookMap.get(lappPushModel.getId()));

				List<PushRecord> pushRecordList = getLappDomain().loadPushRecordByStorageSetInfo(lappPushModel.getId(), qingContext.getUserId());

				setEachPushDetailFileSize(model, pushRecordList);
				getLappDomain().fillPublishSource(lappPushModel);

				pushConfigModels.add(model);
			}

			return pushConfigModels;
		} catch (SQLException e) {
			throw new ExecuteSqlException("fail to load push config model", e);
		} catch (MismatchSourceTypeException e) {
			throw new ExecuteSqlException("fail to load push config model", e);
		}
	}

	/**
	 * Groups webhook rows by config id, keeping the order the DAO returns them in. A null or empty
	 * input returns an empty map without running a query.
	 */
	private Map<String, List<String>> getChatRobotWebhookMap(List<LappSchedulePushConfigModel> lappPushModels)
			throws AbstractQingIntegratedException, SQLException {
		if (CollectionUtils.isEmpty(lappPushModels)) {
			return new HashMap<String, List<String>>();
		}
		Map<String, List<String>> chatRobotWebhookMap = new HashMap<String, List<String>>();

		List<String> configIdList = new ArrayList<String>(lappPushModels.size());
		for (LappSchedulePushConfigModel lappPushModel : lappPushModels) {
			configIdList.add(lappPushModel.getId());
		}

		List<PushChatRobotDO> pushChatRobotDOList = getLappDao().getPushChatRobot(configIdList);
		for (PushChatRobotDO pushChatRobotDO : pushChatRobotDOList) {
			List<String> webhookList = chatRobotWebhookMap.get(pushChatRobotDO.getConfigId());
			if (webhookList == null) {
				webhookList = new ArrayList<String>();
				chatRobotWebhookMap.put(pushChatRobotDO.getConfigId(), webhookList);
			}

			webhookList.add(pushChatRobotDO.getWebhook());
		}

		return chatRobotWebhookMap;
	}

	/**
	 * Each fileSize string is a number followed by a two-letter unit. MB is converted as
	 * ×1024×1024 and KB as ×1024; any other unit adds nothing. The running byte total is
	 * reformatted after every record, so the last pass sets the result. For example, "512KB" gives
	 * 524288 bytes, shown as "512.00KB"; adding "1.5MB" gives 2097152 bytes, shown as "2.00MB".
	 */
	private void setEachPushDetailFileSize(ChatRobotPushConfigModel pushConfigModel, List<PushRecord> pushRecordList)
			throws AbstractQingIntegratedException, SQLException {
		if (pushRecordList != null && pushRecordList.size() > 0) {
			double sumFileSize = (double) 0;
			for (int i = 0; i < pushRecordList.size(); i++) {
				PushRecord pushRecord = pushRecordList.get(i);
				String fileSize = pushRecord.getFileSize();
				double fileSizeVal = Double.parseDouble(fileSize.substring(0, fileSize.length() - 2));
				String fileSizeUnit = fileSize.substring(fileSize.length() - 2, fileSize.length());
				if ("MB".equals(fileSizeUnit)) {
					sumFileSize += fileSizeVal * 1024 * 1024;
				} else if ("KB".equals(fileSizeUnit)) {
					sumFileSize += fileSizeVal * 1024;
				}

				// The threshold is 1 MB in bytes and is inclusive, so exactly 1048576 bytes shows
				// as "1024.00KB".
				if (sumFileSize <= 1024 * 1024) {
					BigDecimal bigDecimal = BigDecimal.valueOf(sumFileSize).divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP);
					// A zero total prints as "0KB" instead of "0.00KB".
					pushConfigModel.getLappSchedulePushConfigModel().setFileSize((sumFileSize == 0 ? 0 : bigDecimal) + "KB");
				} else {
					BigDecimal bigDecimal = BigDecimal.valueOf(sumFileSize).divide(new BigDecimal(1024 * 1024), 2,
							BigDecimal.ROUND_HALF_UP);
					pushConfigModel.getLappSchedulePushConfigModel().setFileSize(bigDecimal + "MB");
				}
			}
		} else {
			// A null or empty record list gives "0KB".
			pushConfigModel.getLappSchedulePushConfigModel().setFileSize("0KB");
		}
	}

	/**
	 * The old config is loaded before the update so that the op log can compare names. If the base
	 * update returns a non-empty old thumbnail path, that file is deleted inside the transaction.
	 * The webhook rows are then replaced.
	 */
	@Override
	public void updateConfigInfo(AbstractLappSchedulePushConfigModel pushConfigModel, String lappEntranceUrl)
			throws AbstractQingIntegratedException, LappException, PersistentModelParseException,
			PersistentModelTooModernException, XmlParsingException {
		LappSchedulePushConfigModel oldConfigModel;
		try {
			tx.beginRequired();

			oldConfigModel = getLappDomain().loadConfigInfoById(pushConfigModel.getLappSchedulePushConfigModel().getId());
			String oldThumbnailPath = getLappDomain().updateConfigInfo(pushConfigModel.getLappSchedulePushConfigModel(),
					lappEntranceUrl);
			if (StringUtils.isNotEmpty(oldThumbnailPath)) {
				FileFactory.newFileUpdater(qingContext, QingPersistentFileType.CARD_THUMBNAIL, oldThumbnailPath).delete();
			}

			ChatRobotPushConfigModel model = (ChatRobotPushConfigModel) pushConfigModel;
			updateChatRobotSchedulePushConfigInfo(model);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (PublishException e) {
			tx.markRollback();
			throw new LappException(e, e.getErrorCode());
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExecuteSqlException("fail to save chat robot push config model", e);
		} catch (PersistentModelParseException e) {
			tx.markRollback();
			throw e;
		} catch (PersistentModelTooModernException e) {
			tx.markRollback();
			throw e;
		} catch (XmlParsingException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}

		// A changed name logs RENAME_PARAM with [old, new], for example "A" to "B" gives
		// ["A","B"]. An unchanged name logs INFO_PARAM with just the name. Nothing is logged when
		// no old config was found.
		if (oldConfigModel != null) {
			List<String> params = new ArrayList<String>(2);
			PublishOpLogParam cusDesc;
			if (!oldConfigModel.getName().equals(pushConfigModel.getLappSchedulePushConfigModel().getName())) {
				cusDesc = PublishOpLogParam.RENAME_PARAM;

				params.add(oldConfigModel.getName());
				params.add(pushConfigModel.getLappSchedulePushConfigModel().getName());
			} else {
				cusDesc = PublishOpLogParam.INFO_PARAM;

				params.add(pushConfigModel.getLappSchedulePushConfigModel().getName());
			}
			addOpLog(OpLogActionType.EDIT, oldConfigModel, params, cusDesc);
		}
	}

	/**
	 * The config is loaded before deletion so that its name is still available for the op log
	 * afterwards. The thumbnail is deleted whenever the returned path is non-null.
	 */
	@Override
	public void deleteConfigInfo(String configId) throws AbstractQingIntegratedException, LappException {
		LappSchedulePushConfigModel configModel;
		try {
			tx.beginRequired();

			configModel = getLappDomain().loadConfigInfoById(configId);
			String oldThumbnailPath = getLappDomain().deleteConfigInfo(configId);
			if (oldThumbnailPath != null) {
				FileFactory.newFileUpdater(qingContext, QingPersistentFileType.CARD_THUMBNAIL, oldThumbnailPath).delete();
			}
			deleteChatRobotSchedulePushConfigInfo(configId);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (PublishException e) {
			tx.markRollback();
			throw new LappException(e, e.getErrorCode());
		} catch (SQLException e) {
			tx.markRollback();
			throw new ExecuteSqlException("fail to save chat robot push config model", e);
		} finally {
			tx.end();
		}

		if (configModel != null) {
			List<String> params = new ArrayList<String>(1);
			params.add(configModel.getName());
			addOpLog(OpLogActionType.DELETE, configModel, params, PublishOpLogParam.SINGLE_PARAM);
		}
	}

	/**
	 * setLogScene and setParamsDesc act on the PublishOpLog.EMPTY_DIR object itself. Push target
	 * types 0, 1 and 3 each set a scene; for any other type no scene is set here.
	 */
	@Override
	public void addOpLog(OpLogActionType opLogActionType, LappSchedulePushConfigModel configModel, List<String> params,
			PublishOpLogParam opLogParam) {
		PublishOpLog emptyDir = PublishOpLog.EMPTY_DIR;
		switch (configModel.getPushTargetType()) {
			case 0: {
				emptyDir.setLogScene(PublishOpLogScene.YZJ_PUSH_CONFIG);
				break;
			}
			case 1: {
				emptyDir.setLogScene(PublishOpLogScene.WXQYH_PUSH_CONFIG);
				break;
			}
			case 3: {
				emptyDir.setLogScene(PublishOpLogScene.DINDDING_PUSH_CONFIG);
				break;
			}
			default:
				break;
		}

		emptyDir.setParamsDesc(opLogParam);

		OpLogUtil.addLog(new OpLogBO(opLogActionType, emptyDir, params));
	}

	/**
	 * Decodes the JSON straight into ChatRobotPushConfigModel, which the casts in saveConfigInfo
	 * and updateConfigInfo depend on.
	 */
	@Override
	public AbstractLappSchedulePushConfigModel parseToModel(String modelStr) {
		AbstractLappSchedulePushConfigModel pushConfigModel;

		pushConfigModel = JsonUtil.decodeFromString(modelStr, ChatRobotPushConfigModel.class);

		return pushConfigModel;
	}

	private void saveChatRobotSchedulePushConfigInfo(ChatRobotPushConfigModel model)
			throws AbstractQingIntegratedException, SQLException {
		getLappDao().saveChatRobotSchedulePushConfigInfo(model);
	}

	/**
	 * The update is done as delete-then-insert, so the stored webhook set ends up exactly matching
	 * the model's list.
	 */
	private void updateChatRobotSchedulePushConfigInfo(ChatRobotPushConfigModel model)
			throws AbstractQingIntegratedException, SQLException {
		deleteChatRobotSchedulePushConfigInfo(model.getLappSchedulePushConfigModel().getId());
		saveChatRobotSchedulePushConfigInfo(model);
	}

	private void deleteChatRobotSchedulePushConfigInfo(String configId) throws AbstractQingIntegratedException, SQLException {
		getLappDao().deleteChatRobotSchedulePushConfigInfo(configId);
	}

	/**
	 * Paging applies only when both targetPage and pageSize are non-null. The total is counted
	 * first, PaginationUtil corrects the request, and the offset is (page-1)*size; for example,
	 * page 3 with size 20 gives offset 40. Only paged mode adds totalRow, currentPage and
	 * pageSize; "data" is always present and stays null when totalRow is 0.
	 */
	public Map<String, Object> loadLappPushConfigInfos(PushTargetType pushTargetType, String searchText, String filterType,
			Integer targetPage, Integer pageSize)
			throws AbstractQingIntegratedException, SQLException, MismatchSourceTypeException, ExecuteSqlException {
		List<LappSchedulePushConfigModel> pushConfigModels = null;
		Map<String, Object> map = new HashMap<String, Object>();
		if ((targetPage != null) && (pageSize != null)){
			Integer lappConfigCount = getLappDao().getLappPushConfigInfosCountByType(pushTargetType, searchText, filterType);

			PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(lappConfigCount, targetPage, pageSize);

			if (requestData.getTotalRow() > 0){
				Integer offset = (requestData.getTargetPage()-1)*requestData.getPageSize();

				pushConfigModels = getLappDao().loadLappPushConfigInfosByType(pushTargetType, searchText, filterType, offset, requestData.getPageSize());

				Set<Long> userIds = new HashSet<Long>(pushConfigModels.size());
				for(LappSchedulePushConfigModel pushConfigModel : pushConfigModels) {
					getLappDomain().fillPublishSource(pushConfigModel);

					// User ids must parse as Long. The display name is looked up by the same id
					// and formatted as "name(username)".
					userIds.add(Long.valueOf(pushConfigModel.getUserId()));
				}
				Map<String, Map<String , Object>> userAndNameMap = IntegratedHelper.getUserAndName(new ArrayList<Long>(userIds));
				for(LappSchedulePushConfigModel lappSchedulePushConfigModel : pushConfigModels){
					Map<String, Object> UserNameMap = userAndNameMap.get(lappSchedulePushConfigModel.getUserId());
					lappSchedulePushConfigModel.setUserName(UserNameMap.get("name") + "(" + UserNameMap.get("username") + ")");
				}
			}
			map.put("totalRow", requestData.getTotalRow());
			map.put("currentPage", requestData.getTargetPage());
			map.put("pageSize", requestData.getPageSize());
		} else {
			// Unpaged mode passes null offset and limit and fills neither the publish source nor
			// the user names.
			pushConfigModels = getLappDao().loadLappPushConfigInfosByType(pushTargetType, searchText, filterType, null, null);
		}


		map.put("data", pushConfigModels);

		return map;
	}

	/**
	 * Passes the search text and filter type straight to the DAO count query.
	 */
	public Map<String, Integer> getLappPushConfigCount(String searchText, String filterType) throws AbstractQingIntegratedException, SQLException {
		Map<String,Integer> lappPushConfigCount = getLappDao().getLappPushConfigCount(searchText,filterType);
		return lappPushConfigCount;
	}
	
}
