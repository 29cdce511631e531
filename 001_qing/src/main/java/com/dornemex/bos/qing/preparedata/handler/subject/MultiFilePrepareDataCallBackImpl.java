/*
 * Publishes extraction progress for a subject with several entities to the current client, and
 * mirrors it into a shared session cache. start creates the row listener. When the progress model
 * has a share tag and no shared copy exists yet, start also creates and caches one. start must run
 * before startOneEntity, which hands that listener to a new ProgressProcessor for each entity.
 * Each update method writes the progress model first and pushes its JSON over the channel only
 * when isNeedDealProgress is true. It then applies the same change to progressModelCache, if
 * present, and stores that copy again with QingSessionUtil.setCache.
 */
package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.data.model.runtime.ProgressProcessor;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.handler.CommonCallBackFunction;
import com.dornemex.bos.qing.preparedata.strategy.ISubjectPrepareDataLimitStrategy;

/**
 * 按照进度缓存模型，实现了多接口客户端的回调接口
 * 
 *
 */
public class MultiFilePrepareDataCallBackImpl extends CommonCallBackFunction implements IMultiFileCallbackFunction {

	/**
	 * Processor for the entity currently being extracted; finishOneEntity closes it, so it must
	 * follow a startOneEntity call.
	 */
	private ProgressProcessor progressProcessor;
	private DealtRowsChangedLisenterImpl dealtRowsChangedLisenter;
	
	/**
	 * 构造函数
	 * 
	 * @param progressModel 进度缓存模型
	 */
	public MultiFilePrepareDataCallBackImpl(ProgressModel progressModel) {
		super(progressModel);
	}
	
	/**
	 * Receives row counts from the ProgressProcessor and forwards them both to the client channel
	 * and to the shared cache copy.
	 */
	private class DealtRowsChangedLisenterImpl implements ProgressProcessor.IDealtRowsChangedLisenter {
		public void fireDataChanged(long dealRows, long totalRows) {
			progressModel.setDealRows(dealRows);
			progressModel.setTotalRows(totalRows);
			if(progressModel.isNeedDealProgress())
				ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
			
			if(progressModelCache != null){
				progressModelCache.setDealRows(dealRows);
				progressModelCache.setTotalRows(totalRows);
				// The cache copy is stored again after each change so that readers of the session
				// see the new counts.
				QingSessionUtil.setCache(progressModelCache);
			}
		}
	}
	
	public void start() {
		dealtRowsChangedLisenter = new DealtRowsChangedLisenterImpl();
		
		if(progressModelCache == null && progressModel.getShareTag() != null){
			// Created at most once per callback; a later start call keeps the existing shared
			// copy.
			progressModelCache = progressModel.createShareModel();
			QingSessionUtil.setCache(progressModelCache);
		}
	}

	public ProgressProcessor startOneEntity() {
		//实体语义刚抽取时本来是未知状态，抽取过程中有了状态，则应该在这里把未知的状态通知前台
		dealtRowsChangedLisenter.fireDataChanged(0, -1);
		
		long limit = getSubjectPrepareDataLimitStrategyImpl();
		progressProcessor = new ProgressProcessor(limit);
		progressProcessor.setDealtRowsChangedLisenter(dealtRowsChangedLisenter);
		return progressProcessor;
	}

	public void finishOneEntity() {
		// Closes the current entity's processor before the entity is counted as done in both
		// models.
		progressProcessor.dealtAllRows();
		progressModel.finishOneEntity();
		if(progressModel.isNeedDealProgress())
			ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
		
		if(progressModelCache != null){
			progressModelCache.finishOneEntity();
			QingSessionUtil.setCache(progressModelCache);
		}
	}

	public void setTotalEntity(int totalEntitySize) {
		progressModel.setTotalEntity(totalEntitySize);
		if(progressModel.isNeedDealProgress())
			ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
		
		if(progressModelCache != null){
			progressModelCache.setTotalEntity(totalEntitySize);
			QingSessionUtil.setCache(progressModelCache);
		}
	}
	
	public void setMetaChanged(boolean metaChange) {
		progressModel.setMetaChanged(metaChange);
		if(progressModel.isNeedDealProgress())
			ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
		
		if(progressModelCache != null){
			progressModelCache.setMetaChanged(metaChange);
			QingSessionUtil.setCache(progressModelCache);
		}
	}
	
	public void finishAll(String subMessage, int subCode) {
		// finish records the message and code on both models, so the client and the shared cache
		// end with the same result.
		progressModel.finish(subMessage, subCode);
		if(progressModel.isNeedDealProgress())
			ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
		
		if(progressModelCache != null){
			progressModelCache.finish(subMessage, subCode);
			QingSessionUtil.setCache(progressModelCache);
		}
	}
	
	/**
	 * Looks up the registered limit strategy and returns -1 when none is registered, otherwise
	 * that strategy's limit.
	 */
	private static int getSubjectPrepareDataLimitStrategyImpl() {
		ISubjectPrepareDataLimitStrategy subjectPrepareDataLimitStrategy = CustomStrategyRegistrar.getStrategy(ISubjectPrepareDataLimitStrategy.class);
		if (subjectPrepareDataLimitStrategy == null) {
			return -1;
		}
		return subjectPrepareDataLimitStrategy.getDataLimit();
	}
}
