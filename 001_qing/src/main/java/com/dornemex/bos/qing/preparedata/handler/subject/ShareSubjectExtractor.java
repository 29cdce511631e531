/*
 * Runs a subject extraction that several requests share under one share tag, so only one request
 * extracts while the others attach to it. extract starts the shared progress task, then tries the
 * share-tag lock. The winner runs doExtract, which swaps in a shared progress model and a
 * ShareMultiFilePrepareDataCallbackImpl before the checks and prepareData. A request that does not
 * get the lock registers its client ID as related to the share tag and returns. The finished data
 * source is stored in the global session under the share tag.
 */
package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.cache.ThemeDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.server.task.InvokeHealthCheckTask;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.runtime.process.FixProcesser;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.ErrorCode;
import com.dornemex.bos.qing.preparedata.exception.SubjectPrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.FixPubToLappExtractDataEntity;
import com.dornemex.bos.qing.preparedata.handler.ShareSourceProgressUpdateTask;
import com.dornemex.bos.qing.subject.domain.SubjectRuntimeDomain;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.Set;

public class ShareSubjectExtractor extends AbstractSubjectDataExtractor{
	
	private IDBExcuter dbExcuter;

	public ShareSubjectExtractor(QingContext qingContext, SubjectRuntimeDomain subjectDomain, ProgressModel progressModel, 
			ThemePO themePO, Box box, boolean startBySchedule, boolean isSaveModel, String creatorId, String schemaId, IDBExcuter dbExcuter) {
		super(qingContext, subjectDomain, progressModel, themePO, box, startBySchedule, isSaveModel, creatorId, schemaId);
		this.dbExcuter = dbExcuter;
	}

	private void doExtract(ServerRequestInvokeContext requestInvokeContext) {
    	ServerRequestInvokeContext newRequestInvokeContext = null;
		try {
			// A new invoke context under the share tag replaces the caller's for the run. It keeps
			// the caller's app and order IDs and lists the caller's client as related, so the
			// health check and the thread-local context follow the shared task.
			newRequestInvokeContext = new ServerRequestInvokeContext(ServerRequestInvokeContext.CheckerName.RPCServer, requestInvokeContext.getAppID(), shareTag, shareTag, requestInvokeContext.getOrderID());
			newRequestInvokeContext.getRelativeClientIDs().add(requestInvokeContext.getClientID());
    		InvokeHealthCheckTask.addInvokeContext(newRequestInvokeContext);
    		ServerRequestInvokeContext.setThreadLocal(newRequestInvokeContext);
			
			// From here progress goes to the shared model and to the callback that caches it in
			// the global session, and later steps use the share tag as their tag.
			progressModel = progressModel.createShareModel();
			tag = shareTag;
			callBackFunction = new ShareMultiFilePrepareDataCallbackImpl(progressModel);
			
			FixProcesser.fixBoxForExtract(qingContext, box, ownerId);
			
			String subMessage = null;
			// Permission and support failures end the run through finishAll with an error code
			// rather than an exception.
			if((subMessage = checkPermission(box)) != null){
				callBackFunction.finishAll(subMessage, ErrorCode.SUBJECT_ENTITY_NO_PERMISSION);
				return;
			}
			if((subMessage = checkSupportQingAnalysis(box)) != null){
				callBackFunction.finishAll(subMessage, ErrorCode.SUBJECT_ENTITY_NOT_SUPPORT_QINGANALYSIS);
				return;
			}
			
			String publishedToLappShareTag = getSharedTagWhenExistSchemaId();
			if(publishedToLappShareTag != null){
				//存在方案时，过滤掉方案未使用的实体
				isSaveModel = false;
				Thread.sleep(1000);
				Set<String> schemaIdSet = getShareExtractSchemaIds(shareTag);
				if(schemaIdSet.size() > 0){
					FixPubToLappExtractDataEntity fixPubToLappExtractDataEntitiy = new FixPubToLappExtractDataEntity(dbExcuter);
					try {
						fixPubToLappExtractDataEntitiy.filterUnusedEntities(box, schemaIdSet);
					} catch (Exception e) {
						LogUtil.error("FixPubToLappExtractDataEntity filterUnusedEntities error:", e);
					}
				}
			}
			
			prepareData();
		} catch(UnSupportDataSourceException e){
			// UnSupportDataSourceException is passed through as is; any other failure is wrapped
			// in SubjectPrepareDataException.
			callBackFunction.finishAll(e);
		} catch (Exception e) {
			callBackFunction.finishAll(new SubjectPrepareDataException(e));
		}finally {
			if(newRequestInvokeContext != null){
    			newRequestInvokeContext.stopHealthCheck();
    		}
			// Stops the health check and clears the thread-local context whatever the outcome.
			ServerRequestInvokeContext.setThreadLocal(null);
		}
	}
	
	@Override
	public void extract() {
		try {
			// If the progress task cannot be started, no lock is taken and the run ends with a
			// wrapped error.
			ShareSourceProgressUpdateTask.startShareExtractTask(progressModel);
		} catch (Exception e) {
			callBackFunction.finishAll(new SubjectPrepareDataException(e));
			return;
		}

		ServerRequestInvokeContext requestInvokeContext = ServerRequestInvokeContext.get();
		boolean isLock = false;
		ILock lock = null;
		try {
			lock = LockFactory.createLock(shareTag);
			// tryLock does not wait: a request that does not get the lock joins the running
			// extraction instead of repeating it.
			isLock = lock.tryLock();
			
			if(isLock){
				doExtract(requestInvokeContext);
			}else{
				// For a joining request, costs are not counted and its client is linked to the
				// share tag, then its context is cleared.
				requestInvokeContext.setNeedCalcCosts(false);
				ClientCallManager.addRelativeClientIDs(shareTag, requestInvokeContext.getClientID());
				ServerRequestInvokeContext.setThreadLocal(null);
			}
		} catch(Exception e){
			callBackFunction.finishAll(new SubjectPrepareDataException(e));
		}finally {
			// The lock holder ends through endShareExtractTask, which is given the lock; otherwise
			// the lock is unlocked directly.
			if(isLock){
				ShareSourceProgressUpdateTask.endShareExtractTask(shareTag, lock, null);
			}else if(lock != null){
				lock.unlock();
			}
		}
	}

	@Override
	public void saveDataSourceToSession(ThemeDataSource themeDataSource) {
		// Stored in the global session with the share tag rather than the caller's tag, so each
		// request sharing the tag can find it.
		themeDataSource.setTag(shareTag);
		themeDataSource.setLastVisitTime(System.currentTimeMillis());
		globalQingSession.setCache(themeDataSource);
	}
}
