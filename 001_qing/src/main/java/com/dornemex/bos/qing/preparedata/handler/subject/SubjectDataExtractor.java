/*
 * Extracts subject data for a single request while holding the share-tag lock, reusing data
 * already prepared for that tag when available. Permission and support failures are raised as
 * entity exceptions and converted to subject exceptions for finishAll; any other failure is
 * wrapped. The result is cached in the user's session under both its own tag and the share tag.
 */
package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.cache.AbstractDataSource;
import com.dornemex.bos.qing.common.cache.ThemeDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.data.exception.entity.EntityNotSupportQingAnalysisException;
import com.dornemex.bos.qing.data.exception.entity.NoEntityPermissionException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.runtime.process.FixProcesser;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.SubjectEntityNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectEntityNotSupportQingAnalysisException;
import com.dornemex.bos.qing.preparedata.exception.SubjectPrepareDataException;
import com.dornemex.bos.qing.preparedata.task.ExtractDataLock;
import com.dornemex.bos.qing.subject.domain.SubjectRuntimeDomain;

public class SubjectDataExtractor extends AbstractSubjectDataExtractor{
	
	public SubjectDataExtractor(QingContext qingContext, SubjectRuntimeDomain subjectDomain, ProgressModel progressModel, 
			ThemePO themePO, Box box, boolean startBySchedule, boolean isSaveModel, String creatorId, String schemaId) {
		super(qingContext, subjectDomain, progressModel, themePO, box, startBySchedule, isSaveModel, creatorId, schemaId);
	}

	public void extract() {
		ILock lock = null;
		try {
			lock = LockFactory.createLock(shareTag);
			// ExtractDataLock.lock receives the progress model and the share progress and data
			// source cache keys along with the lock. The lock is released in finally on every
			// path, including the early return.
			ExtractDataLock.lock(lock, progressModel, shareProgressCacheKey, shareDatasourceCacheKey);
			
			// Checked after the lock is held, so a request interrupted while waiting stops before
			// any work.
			ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
			
			FixProcesser.fixBoxForExtract(qingContext, box, ownerId);

			// 检查是否已经由定时任务或分享任务抽取过数据，如果有则没必要再去抽取了
			boolean success = tryToGetDataSourceFromTemp();
			// On success neither the checks nor prepareData run.
			if(success){
				return;
			}
			
			String errorMessage = null;
			if((errorMessage = checkPermission(box)) != null){
				throw new NoEntityPermissionException(errorMessage);
			}
			if((errorMessage = checkSupportQingAnalysis(box)) != null){
				throw new EntityNotSupportQingAnalysisException(errorMessage);
			}
			
			prepareData();
		}catch(NoEntityPermissionException e){
			callBackFunction.finishAll(new SubjectEntityNoPermissionException(e.getMessage()));
		}catch(EntityNotSupportQingAnalysisException e){
			callBackFunction.finishAll(new SubjectEntityNotSupportQingAnalysisException(e.getMessage()));
		} catch (Exception e) {
			callBackFunction.finishAll(new SubjectPrepareDataException(e));
		}finally {
			if(null != lock) {
				lock.unlock();
			}
		}
	}

	public void saveDataSourceToSession(ThemeDataSource themeDataSource) throws AbstractDataSourceException{
		// The previous data source cached under this request's tag is compared with the new one to
		// report whether metadata changed.
		AbstractDataSource oldDataSource = QingSessionUtil.getCache(AbstractDataSource.getCacheKey(tag), AbstractDataSource.class);
		callBackFunction.setMetaChanged(themeDataSource.isMetaChanged(oldDataSource));
		
		themeDataSource.setLastVisitTime(System.currentTimeMillis());
		// setCache runs before and after the tag is switched to shareTag, so the source is stored
		// under the request's tag first and then under the share tag.
		QingSessionUtil.setCache(themeDataSource);
		
		themeDataSource.setTag(shareTag);
		QingSessionUtil.setCache(themeDataSource);
	}
}
