/*
 * Holds the parameters shared by one data-preparation run: the tag, timestamp, source type,
 * schedule flags, transaction, DB executer and schedule engine. Callers fill it through the
 * setters, and handlers read it through IPrepareDataContext. getProgressModel builds its
 * ProgressModel once, copying tag, timestamp and the progress flag at that moment, so those
 * setters must run before the first call. getException returns null here, and subclasses override
 * it to report errors from their callbacks.
 */
package com.dornemex.bos.qing.preparedata.preparedatacontext;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.task.FromType;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * 准备数据抽取所需的各种参数
 */
public abstract class AbstractPrepareDataContext implements IPrepareDataContext {
	
	/**
	 * Both start false until a caller sets them.
	 */
	private boolean startBySchedule = false;
	private boolean isFirstFromCache = false;
	
	private ProgressModel progressModel;
	/**
	 * Defaults to true; it is copied into the ProgressModel when that model is built.
	 */
	private boolean dealProgresss = true;
	
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;
	private IScheduleEngine scheduleEngine;
	private String tag;
	private long timeStamp;
	private FromType fromType;
	
	@Override
	public String getTag() {
		return tag;
	}
	
	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	@Override
	public boolean isStartBySchedule() {
		return startBySchedule;
	}
	
	public void setStartBySchedule(boolean startBySchedule) {
		this.startBySchedule = startBySchedule;
	}
	
	@Override
	public boolean isFirstFromCache() {
		return isFirstFromCache;
	}

	public void setFirstFromCache(boolean isFirstFromCache) {
		this.isFirstFromCache = isFirstFromCache;
	}

	@Override
	public boolean isDealProgresss() {
		return dealProgresss;
	}

	public void setDealProgresss(boolean dealProgresss) {
		this.dealProgresss = dealProgresss;
	}

	/**
	 * Returns the same field as getTransManagement.
	 */
	public ITransactionManagement getTx() {
		return tx;
	}
	
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	/**
	 * Returns the same field as getDBExecuter.
	 */
	public IDBExcuter getDbExcuter() {
		return dbExcuter;
	}
	
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	
	@Override
	public IScheduleEngine getScheduleEngine() {
		return scheduleEngine;
	}
	
	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public FromType getFromType() {
		return fromType;
	}
	
	public void setFromType(FromType fromType) {
		this.fromType = fromType;
	}
	
	/**
	 * Replaces the lazily built model; setting null makes the next getProgressModel build a fresh
	 * one.
	 */
	public void setProgressModel(ProgressModel progressModel) {
		this.progressModel = progressModel;
	}
	
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}
	
	@Override
	public ProgressModel getProgressModel() {
		// Built once; later calls to setTag, setTimeStamp or setDealProgresss do not update an
		// existing model.
		if (null == progressModel) {
			progressModel = new ProgressModel();
			progressModel.setTag(tag);
			// Stored as a decimal string, so a timestamp of 1700 becomes "1700", and an unset
			// timestamp becomes "0".
			progressModel.setTimeStamp(timeStamp + "");
			progressModel.setNeedDealProgresss(dealProgresss);
			IQingSession qingSession = QingSessionUtil.getQingSessionImpl();
			ServerRequestInvokeContext context = ServerRequestInvokeContext.get();
			// With no current session, the session id is left unset.
			if (qingSession != null) {
				progressModel.setSessionId(qingSession.getId());
			}
			// Outside a server request invocation, the client, call and order ids are left unset.
			if (context != null) {
				String clientID = context.getClientID();
				String clallID = context.getCallID();
				long orderID = context.getOrderID();
				
				progressModel.setClientID(clientID);
				progressModel.setClallID(clallID);
				progressModel.setOrderID(orderID);
			}
		}
		return progressModel;
	}

	@Override
	public QingContext getQingContext() {
		return this.qingContext;
	}

	@Override
	public ITransactionManagement getTransManagement() {
		return tx;
	}

	@Override
	public IDBExcuter getDBExecuter() {
		return dbExcuter;
	}
	
	/**
	 * No error to report by default.
	 */
	@Override
	public AbstractQingException getException() {
		return null;
	}
}
