/*
 * Base handler for timed-push data preparation, where subclasses supply the push bill and can
 * close its schedule. createCommonDataSource resolves a published tag to its source tag after a
 * permission check, then hands the work to a source-specific handler from the factory, passing
 * this handler back to it. Failures come out as PrepareDataException or one of its translated
 * forms, and a missing or forbidden published model closes the schedule first. A
 * CommonPublishDomain is built on first use and then shared by the publish lookups.
 */
package com.dornemex.bos.qing.preparedata.handler.timingpush;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.modeler.runtime.exception.NoQingModelerLicenseException;
import com.dornemex.bos.qing.preparedata.exception.NoQingModelerLicensePrepareException;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.PublishedNotExistPrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.AbstractPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.handler.timingpush.source.TimingPushSourcePrepareDataHandlerFactory;
import com.dornemex.bos.qing.preparedata.handler.timingpush.source.impl.AbstractTimingPushSourcePrepareDataHandler;
import com.dornemex.bos.qing.preparedata.preparedatacontext.IPrepareDataContext;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.exception.PublishSourcePublishNotExistException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.TimingPushBillPO;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;

import java.sql.SQLException;

/**
 * 定时推送准备数据处理器
 */
public abstract class AbstractTimingPushPrepareDataHandler extends AbstractPrepareDataHandler {
	
	/**
	 * Built lazily by getCommonPublishDomain; always read it through that method, never directly.
	 */
	private CommonPublishDomain commonPublishDomain;
	
	public AbstractTimingPushPrepareDataHandler(IPrepareDataContext prepareDataContext) {
		super(prepareDataContext);
	}

	/**
	 * Builds the domain from the prepare context's QingContext, transaction management and DB
	 * executer on first call, so the context must already hold them by then.
	 */
	private CommonPublishDomain getCommonPublishDomain() {
		if (this.commonPublishDomain == null) {
			this.commonPublishDomain = new CommonPublishDomain(this.getPrepareContext().getQingContext(),
					this.getPrepareContext().getTransManagement(), this.getPrepareContext().getDBExecuter());
		}
		return this.commonPublishDomain;
	}
	
	/**
	 * 加载解析数据，解析规则，定时设置
	 */
	public abstract TimingPushBillPO getBillPO(String messageID) throws SQLException,
			AbstractQingIntegratedException;
	
	/**
	 * Called before throwing when the published model is gone or the runner lacks permission, so
	 * the push stops firing.
	 */
	public abstract void closeSchedule(String messageID) throws SQLException, AbstractQingIntegratedException,
		ScheduleEngineException;

	/**
	 * Each failure becomes a prepare-data exception: publish-missing and no-permission map to
	 * PublishedNotExistPrepareDataException, the license error maps to
	 * NoQingModelerLicensePrepareException, an existing PrepareDataException is rethrown as is,
	 * and anything else is wrapped.
	 */
	protected void createCommonDataSource(PublishSourceEnum publishSource, String tag, String pTag, String composeID,
			int dataRole, String userId) throws PrepareDataException {
		try {
			// Only published tags are swapped for their source model's tag; other tags pass
			// through unchanged.
			if (PublishUtil.isPublish(pTag)) {
				// composeID is passed as the messageID, so it is the value closeSchedule receives
				// if the check fails.
				pTag = checkPublishPermissionAndGetSourceBizTag(composeID, pTag);
			}
			// The cast requires the context to be a TimingPushPrepareDataContext; any other type
			// raises ClassCastException, which the last catch wraps.
			TimingPushPrepareDataContext context = (TimingPushPrepareDataContext) this.getPrepareContext();
			AbstractTimingPushSourcePrepareDataHandler handler = TimingPushSourcePrepareDataHandlerFactory
					.createHandler(publishSource, context);
			handler.createTimingPushDataSource(tag, composeID, dataRole, pTag, userId, this);
		} catch (PublishSourcePublishNotExistException e) {
			throw new PublishedNotExistPrepareDataException(e);
		} catch (PublishNoPermissionException e) {
			throw new PublishedNotExistPrepareDataException(e);
		} catch (PrepareDataException e) {
			throw e;
		} catch (NoQingModelerLicenseException e) {
			throw new NoQingModelerLicensePrepareException();
		} catch (Exception e) {
			throw new PrepareDataException(e);
		}
	}
	
	/**
	 * 检验定时推送运行人是否有已订阅模型的权限，并返回已订阅模型的sourceBizTag
	 * 
	 * @return	源模型（即订阅模型所依据的模型）的sourceBizTag
	 */
	private String checkPublishPermissionAndGetSourceBizTag(String messageID, String bizTag) throws AbstractQingIntegratedException, SQLException, ScheduleEngineException, PublishSourcePublishNotExistException, PublishNoPermissionException {
		// A null result means the published model was deleted.
		PublishPO po = this.getCommonPublishDomain().loadPublishInfo(bizTag);
		if (po != null) {	//模型未被删除
			try {
				// Only the exception matters here; the anonymous flag it returns is not used.
				this.getCommonPublishDomain().checkRightAndReturnIsAnonymous(po);
			} catch (PublishNoPermissionException e) {
				closeSchedule(messageID);
				throw e;
			}
			// Swaps the published tag for the tag of the model it was published from.
			bizTag = po.getTagId();
		} else {
			closeSchedule(messageID);//关闭计划
			throw new PublishSourcePublishNotExistException();
		}
		return bizTag;
	}
}
