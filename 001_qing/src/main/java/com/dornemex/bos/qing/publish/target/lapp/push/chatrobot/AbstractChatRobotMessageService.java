/*
 * Sends a scheduled push message to the chat-robot webhooks stored for a push config. doPush loads
 * the webhook list by config id and has the subclass build the message model through getPushModel.
 * It encodes that model to JSON once and posts it through singleDoPush, either directly for a
 * single webhook or through manyDoPush, which tallies per-webhook failures into one combined
 * result. Responses are parsed into the runtime class of getPushResult(). When the final code is
 * neither 0 nor the partial-failure code, the error is logged and deleteGarbage runs.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.publish.target.lapp.exception.ErrorCode;
import com.dornemex.bos.qing.publish.target.lapp.exception.ExecuteSqlException;
import com.dornemex.bos.qing.publish.target.lapp.exception.LappException;
import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageService;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.HttpUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public abstract class AbstractChatRobotMessageService extends AbstractPushMessageService {

	public AbstractChatRobotMessageService(QingContext qingContext,
			ITransactionManagement tx, IDBExcuter dbExcuter,
			IScheduleEngine scheduleEngine) {
		super(qingContext, tx, dbExcuter, scheduleEngine);
	}

	/**
	 * Wraps the base config together with its webhook rows, looked up by config id; an
	 * SQLException becomes an ExecuteSqlException.
	 */
	private ChatRobotPushConfigModel getPushConfigModel(LappSchedulePushConfigModel pushConfigModel)
			throws AbstractQingIntegratedException, ExecuteSqlException {
		try {
			ChatRobotPushConfigModel model = new ChatRobotPushConfigModel();

			model.setLappSchedulePushConfigModel(pushConfigModel);
			model.setWebhookList(getLappDao().getWebhookListByConfigId(pushConfigModel.getId()));

			return model;
		} catch (SQLException e) {
			throw new ExecuteSqlException("fail to load chatrobot config model", e);
		}
	}

	@Override
	public AbstractPushMessageResult doPush(String lappEntranceUrl, LappSchedulePushConfigModel pushConfigModel,
			String thumbnailFileName, String analysisId, String publishId) throws AbstractQingException {
		ChatRobotPushConfigModel model = getPushConfigModel(pushConfigModel);

		tryToAddSystemTimeForPushName(pushConfigModel);

		AbstractPushMessageResult pushMessageResult = null;
		AbstractPushMessageModel pushMessageModel = getPushModel(model, lappEntranceUrl, thumbnailFileName);
		String pushMessage = JsonUtil.encodeToString(pushMessageModel);

		List<String> webhookList = model.getWebhookList();
		// With exactly one webhook, a LappException from singleDoPush propagates out of doPush, so
		// deleteGarbage is not reached. With zero webhooks, manyDoPush runs with failCount 0,
		// which equals size 0, so the result is LAPP_YZJPUSH_ALL_ERROR with an empty message.
		if (webhookList.size() == 1) {
			pushMessageResult = singleDoPush(webhookList.get(0), pushMessage);
		} else {
			pushMessageResult = manyDoPush(webhookList, pushMessage);
		}

		// 4300114: some webhooks succeeded, not treated as a failure
		if (pushMessageResult.getErrorCode() != 0 && pushMessageResult.getErrorCode() != ErrorCode.LAPP_YZJPUSH_PART_ERROR) {
			LogUtil.error("send message error: " + JsonUtil.encodeToString(pushMessageResult) + ", param: " + pushMessage);

			deleteGarbage(pushConfigModel, analysisId, publishId);
		}

		return pushMessageResult;
	}

	/**
	 * Posts to each webhook independently, so one failure does not stop the rest. A non-zero
	 * result code, a LappException and any other exception each count as one failure and append
	 * "【webhook】:code:message;". For example, with 3 webhooks and 1 failure the result is
	 * PART_ERROR; with 3 failures it is ALL_ERROR.
	 */
	private AbstractPushMessageResult manyDoPush(List<String> webhookList, String pushMessage) {
		int failCount = 0;
		StringBuilder failMessage = new StringBuilder();
		for (int i = 0; i < webhookList.size(); i++) {
			String webhook = webhookList.get(i);
			try {
				AbstractPushMessageResult pushMessageResult = singleDoPush(webhook, pushMessage);
				if (pushMessageResult.getErrorCode() != 0) {
					failCount++;

					failMessage.append("【").append(webhook).append("】:").append(pushMessageResult.getErrorCode()).append(":")
										.append(pushMessageResult.getErrorMessage()).append(";");
				}
			} catch (LappException le) {
				failCount++;

				failMessage.append("【").append(webhook).append("】:").append(le.getErrorCode()).append(":")
									.append(le.getMessage()).append(";");
			} catch (Exception e) {
				failCount++;

				failMessage.append("【").append(webhook).append("】:").append(ErrorCode.LAPP_YZJPUSH_ERROR).append(":")
									.append(e.getMessage()).append(";");
			}
		}

		AbstractPushMessageResult pushMessageResult;
		if (failCount == webhookList.size()) {
			pushMessageResult = getPushResult();
			pushMessageResult.setErrorCode(ErrorCode.LAPP_YZJPUSH_ALL_ERROR);
			pushMessageResult.setErrorMessage(failMessage.toString());
		} else if (failCount > 0) {
			pushMessageResult = getPushResult();
			pushMessageResult.setErrorCode(ErrorCode.LAPP_YZJPUSH_PART_ERROR);
			pushMessageResult.setErrorMessage(failMessage.toString());
		} else {
			pushMessageResult = getPushResult();
		}

		return pushMessageResult;
	}

	/**
	 * Posts the JSON body with null as the second argument. Decoding uses only the class of a new
	 * getPushResult() instance. A decode exception or a null decode both become a LappException
	 * with the localized "pushError" text and LAPP_YZJPUSH_ERROR.
	 */
	private AbstractPushMessageResult singleDoPush(String webhook, String pushMessage) throws LappException {
		AbstractPushMessageResult pushMessageResult = null;

		String result = HttpUtil.post(webhook, null, pushMessage);
		LogUtil.info("pushMessage: " + pushMessage);

		try {
			pushMessageResult = (AbstractPushMessageResult) JsonUtil.decodeFromString(result, getPushResult().getClass());
		} catch (Exception e) {
			LogUtil.error("send message error: " + result + ", param: " + pushMessage);
			throw new LappException(
					Messages.getMLS("pushError", "推送失败，原因可能是名称或者描述中存在特殊字符",
							Messages.ProjectName.QING_THEME),
					e, ErrorCode.LAPP_YZJPUSH_ERROR);
		}

		// decodeFromString may return null without throwing, so this case is checked separately
		// from the catch above.
		if (pushMessageResult == null) {
			LogUtil.error("send message null error: " + result + ", param: " + pushMessage);
			throw new LappException(
					Messages.getMLS("pushError", "推送失败，原因可能是名称或者描述中存在特殊字符",
							Messages.ProjectName.QING_THEME)
			,ErrorCode.LAPP_YZJPUSH_ERROR);
		}

		return pushMessageResult;
	}
}
