/*
 * Tracks progress of a shared extraction whose entities may run on several threads, publishing one
 * progress model to the global session instead of a client channel. Each startOneEntity queues a
 * holder for the calling thread and binds it through a static ThreadLocal. The holder gets its own
 * ProgressModel and ProgressProcessor. Row updates always land in the caller's holder, but reach
 * the shared model only when that holder is at the queue head, so the published rows follow the
 * oldest unfinished entity. finishOneEntity drains the queue in start order, and finishAll clears
 * it.
 */
package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.data.model.runtime.ProgressProcessor;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.strategy.ISubjectPrepareDataLimitStrategy;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ShareMultiFilePrepareDataCallbackImpl implements IMultiFileCallbackFunction {

	private ProgressModel progressModel;
	private AbstractQingException e;
	private ProgressProcessor progressProcessor;
	private DealtRowsChangedLisenterImpl dealtRowsChangedLisenter;
	private IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
	/**
	 * Holders in start order; the head is the entity whose rows are shown, and finishOneEntity
	 * changes the head only while synchronized on this queue.
	 */
	private volatile Queue<ThreadProgressModel> modelQueue = new LinkedBlockingQueue<ThreadProgressModel>();
	/**
	 * Static, so the binding is per thread across all instances; the same thread must call
	 * startOneEntity and then finishOneEntity for its entity.
	 */
	private static ThreadLocal<ThreadProgressModel> progressModelThreadLocal = new ThreadLocal<ThreadProgressModel>();
	
	public ShareMultiFilePrepareDataCallbackImpl(ProgressModel progressModel) {
		this.progressModel = progressModel;
	}
	
	@Override
	public AbstractQingException getException() {
		return this.e;
	}

	@Override
	public void finishAll(AbstractQingException exception) {
		// The exception is kept for getException. Clearing the queue makes later finishOneEntity
		// calls from other threads only flag their holders, since peek then returns null.
		this.e = exception;
		this.progressModel.finish(exception);
		this.modelQueue.clear();
		globalQingSession.setCache(progressModel);
	}

	@Override
	public void finishAll(String subMessage, int subCode) {
		this.progressModel.finish(subMessage, subCode);
		this.modelQueue.clear();
		globalQingSession.setCache(progressModel);
	}

	private class DealtRowsChangedLisenterImpl implements ProgressProcessor.IDealtRowsChangedLisenter {
		public void fireDataChanged(long dealRows, long totalRows) {
			ThreadProgressModel threadProgressModel = progressModelThreadLocal.get();
			// A thread with no bound holder is ignored.
			if(threadProgressModel != null){
				ProgressModel model = threadProgressModel.getProgressModel();
				model.setTotalRows(totalRows);
				model.setDealRows(dealRows);
				// Identity check against the head: updates from entities behind it stay in their
				// own model until they reach the head.
				if(threadProgressModel == modelQueue.peek()){
					progressModel.setTotalRows(totalRows);
					progressModel.setDealRows(dealRows);
					globalQingSession.setCache(progressModel);
				}
			}
		}
	}
	
	@Override
	public void start() {
		this.dealtRowsChangedLisenter = new DealtRowsChangedLisenterImpl();
		// The model is cached at start so the global session has it before any entity begins.
		globalQingSession.setCache(progressModel);
	}

	@Override
	public ProgressProcessor startOneEntity() {
		ThreadProgressModel model = new ThreadProgressModel();
		// The holder is queued before its model is set and before the listener fires, so the first
		// report already sees its place in the queue.
		modelQueue.offer(model);
		model.setProgressModel(new ProgressModel());
		progressModelThreadLocal.set(model);
		
		//实体语义刚抽取时本来是未知状态，抽取过程中有了状态，则应该在这里把未知的状态通知前台
		dealtRowsChangedLisenter.fireDataChanged(0, -1);
		long limit = getSubjectPrepareDataLimitStrategyImpl();
		ProgressProcessor processor = new ProgressProcessor(limit);
		processor.setDealtRowsChangedLisenter(dealtRowsChangedLisenter);
		model.setProgressProcessor(processor);
		// Last processor created, used by finishOneEntity when the thread has no holder.
		progressProcessor = processor;
		return processor;
	}

	@Override
	public void finishOneEntity() {
		ThreadProgressModel threadProgressModel = progressModelThreadLocal.get();
		ProgressProcessor processor = threadProgressModel != null ? threadProgressModel.getProgressProcessor() : progressProcessor;
		processor.dealtAllRows();
		if(threadProgressModel != null){
			synchronized(modelQueue){
				ThreadProgressModel firstModel = modelQueue.peek();
				// The entity finished out of order, so it is only flagged; it is counted later,
				// when the holder ahead of it finishes.
				if(firstModel == null || threadProgressModel != firstModel){
					threadProgressModel.setFinished(true);
				}else{
					progressModel.finishOneEntity();
					ProgressModel model;
					modelQueue.poll();
					// Example: entities A, B, C start in that order and B finishes first, so it is
					// flagged. When A finishes, A is counted and removed, then B is found flagged,
					// counted and removed. C is unfinished, so its current rows are copied into
					// the shared model and the loop stops with C as head.
					while(!modelQueue.isEmpty()){
						firstModel = modelQueue.peek();
						if(firstModel.isFinished()){
							progressModel.finishOneEntity();
							modelQueue.poll();
						}else if((model = firstModel.getProgressModel()) != null){
							progressModel.setTotalRows(model.getTotalRows());
							progressModel.setDealRows(model.getDealRows());
							break;
						}
					}
					
					// Cached only when the head changed; finishes out of order do not touch the
					// shared model.
					globalQingSession.setCache(progressModel);
				}
			}
		}
	}

	@Override
	public void setTotalEntity(int totalEntitySize) {
		progressModel.setTotalEntity(totalEntitySize);
		globalQingSession.setCache(progressModel);
	}
	
	@Override
	public void setMetaChanged(boolean metaChange) {
		progressModel.setMetaChanged(metaChange);
		globalQingSession.setCache(progressModel);
	}
	
	/**
	 * Returns -1 when no limit strategy is registered, otherwise the strategy's limit.
	 */
	private static int getSubjectPrepareDataLimitStrategyImpl() {
		ISubjectPrepareDataLimitStrategy subjectPrepareDataLimitStrategy = CustomStrategyRegistrar.getStrategy(ISubjectPrepareDataLimitStrategy.class);
		if (subjectPrepareDataLimitStrategy == null) {
			return -1;
		}
		return subjectPrepareDataLimitStrategy.getDataLimit();
	}

	private static class ThreadProgressModel{
		private ProgressModel progressModel;
		private ProgressProcessor progressProcessor;
		private boolean finished;
		
		public ProgressModel getProgressModel() {
			return progressModel;
		}
		public void setProgressModel(ProgressModel progressModel) {
			this.progressModel = progressModel;
		}
		public ProgressProcessor getProgressProcessor() {
			return progressProcessor;
		}
		public void setProgressProcessor(ProgressProcessor progressProcessor) {
			this.progressProcessor = progressProcessor;
		}
		public boolean isFinished() {
			return finished;
		}
		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
}
