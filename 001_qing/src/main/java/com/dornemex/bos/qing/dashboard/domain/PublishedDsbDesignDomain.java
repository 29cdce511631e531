/*
 * Loads and saves the content of a published dashboard and the data schemas its widgets reference.
 * Loading reads the stored dashboard model, fills in missing widget source paths through per-type
 * reference handlers, and rebinds the references. Saving writes the content and publishable
 * references inside one transaction, deletes references the new model no longer holds, and then
 * writes an operation log. Schemas come from a file-key cache when one exists, otherwise from the
 * publish tables, and may be cached for editing. The DAOs, handlers and common domain are created
 * on first use and share the constructor's executor, context and transaction.
 */
package com.dornemex.bos.qing.dashboard.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.cache.DashboardModelBookCache;
import com.dornemex.bos.qing.dashboard.dao.DashboardSerializationUtil;
import com.dornemex.bos.qing.dashboard.exception.DashboardEncryptedLicenseException;
import com.dornemex.bos.qing.dashboard.exception.DashboardException;
import com.dornemex.bos.qing.dashboard.exception.ModelBookTemporaryStorageException;
import com.dornemex.bos.qing.dashboard.exception.NotSelectMapException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.oplog.DashboardOpLog;
import com.dornemex.bos.qing.dashboard.reference.IPublishable;
import com.dornemex.bos.qing.dashboard.reference.IRefHandler;
import com.dornemex.bos.qing.dashboard.reference.impl.RefHandlerFactory;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.publish.PublishManageDomianFactory;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schema.dao.ExtReportSchemaManageDao;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PublishedDsbDesignDomain {
	private IDBExcuter dbExcuter;
	private ITransactionManagement tx;
	private QingContext context;
	private IScheduleEngine scheduleEngine;
	
	private DashboardPublishDao dashboardPublishDao;
	/**
	 * One handler per reference type, filled on demand by getRefHandler so each type's handler is
	 * built once per domain instance.
	 */
	private Map<RefTypeEnum, IRefHandler> refHandlerMap;
	private CommonDsbDesignDomain commonDsbDesignDomain;
	private PublishInfoDao publishInfoDao;
	private SchemaManageDao schemaManageDao;
	private ExtReportSchemaManageDao extRptSchemaManageDao;

	public PublishedDsbDesignDomain(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
		this.context = context;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
		this.scheduleEngine = scheduleEngine;
	}
	
	private DashboardPublishDao getDashboardPublishDao(){
		if(dashboardPublishDao == null){
			dashboardPublishDao = new DashboardPublishDao(dbExcuter);
		}
		return dashboardPublishDao;
	}
	
	private PublishInfoDao getPublishInfoDao(){
		if(publishInfoDao == null){
			publishInfoDao = new PublishInfoDao(dbExcuter);
		}
		return publishInfoDao;
	}
	
	private SchemaManageDao getSchemaManageDao(){
		if(schemaManageDao == null){
			schemaManageDao = new SchemaManageDao(dbExcuter);
		}
		return schemaManageDao;
	}
	
	private ExtReportSchemaManageDao getExtRptSchemaManageDao(){
		if(extRptSchemaManageDao == null){
			extRptSchemaManageDao  = new ExtReportSchemaManageDao(dbExcuter);
		}
		return extRptSchemaManageDao;
	}

	/**
	 * Creates the EnumMap on the first call, asks the factory for a handler the first time a type
	 * is requested, and returns that same instance on later calls.
	 */
	private IRefHandler getRefHandler(RefTypeEnum refType){
		if(refHandlerMap == null){
			refHandlerMap = new EnumMap<RefTypeEnum, IRefHandler>(RefTypeEnum.class);
		}
		IRefHandler refHandler = refHandlerMap.get(refType);
		if(refHandler == null){
			refHandler = RefHandlerFactory.createHandler(refType, dbExcuter, context, tx);
			refHandlerMap.put(refType, refHandler);
		}
		return refHandler;
	}

	private CommonDsbDesignDomain getCommonDsbDesignDomain(){
		if(commonDsbDesignDomain == null){
			commonDsbDesignDomain = new CommonDsbDesignDomain(context, tx, dbExcuter, scheduleEngine);
		}
		return commonDsbDesignDomain;
	}
	
	/**
	 * Returns null when no content stream is stored for the publish id. SQL errors become
	 * DashboardException; license check failures become DashboardEncryptedLicenseException with
	 * the original message and error code.
	 */
	public DashboardModel loadPublishedDsbModel(String publishId) throws DashboardException,AbstractQingIntegratedException {
		try {
			DashboardModel dashboardModel = null;
			InputStream dashboardModelContent = getDashboardPublishDao().loadDsbModelContentStream(publishId);
			if(dashboardModelContent != null){
				dashboardModel = DashboardSerializationUtil.toModel(dashboardModelContent);
				List<ReferenceMap> refItems = getDashboardPublishDao().getRefListForEditDsb(publishId);
				for(int i=0; i < refItems.size(); i++){
					ReferenceMap refItem  = refItems.get(i);
					String refType = refItem.getRefType();
					// Only references with a blank widgetSourcePath are resolved; if the handler
					// returns null the key stays blank.
					if(StringUtils.isBlank((CharSequence)refItem.get("widgetSourcePath"))){
						// RefTypeEnum.valueOf throws IllegalArgumentException when the stored type
						// string matches no constant.
						IRefHandler refHandler = getRefHandler(RefTypeEnum.valueOf(refType));
						String widgetSourcePath = refHandler.loadRefFullPath(refItem, context.getUserId());
						if(widgetSourcePath != null){
							refItem.put("widgetSourcePath", widgetSourcePath);
						}
					}
				}
				// Runs after the loop so the model is bound to references whose source paths are
				// already filled in.
				dashboardModel.fixReferences(refItems);
			}
			return dashboardModel;
		} catch (SQLException e) {
			throw new DashboardException(e);
		}catch (EncryptedLicenseCheckException e) {
			throw new  DashboardEncryptedLicenseException(e.getMessage(),e.getErrorCode());
		}
	}
	
	public void savePublishedDsbModel(String publishId, DashboardModel dsbModel) throws AbstractQingException {
		// References are taken from the new model before the transaction; they are the set to
		// keep, and clearInvalidReference compares the stored list against them.
		List<ReferenceMap> refItems = dsbModel.pickReferences();
		PublishPO publishPO;
		try {
			// Every database write below runs between beginRequired and the end call in finally;
			// each caught failure marks the transaction for rollback before it is rethrown.
			this.tx.beginRequired();
			publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
			if(publishPO == null){
				throw new PublishNotFoundException();
			}
			// Read before the content is overwritten, so the previous reference set is still
			// available for the cleanup step.
			List<ReferenceMap> oldRefItems = getDashboardPublishDao().getRefList(publishId);
			getPublishInfoDao().updateModifyDate(publishId, context.getUserId());
			getDashboardPublishDao().updatePublishedDsbContent(publishId, dsbModel);
			for(ReferenceMap refItem: refItems){
				IRefHandler refHandler = getRefHandler(RefTypeEnum.valueOf(refItem.getRefType()));
				// Only handlers that implement IPublishable keep published copies of a reference;
				// other types are skipped here and in cleanup.
				if(refHandler instanceof IPublishable){
					((IPublishable)refHandler).updatePublishedRef(publishId, refItem);
				}
			}
			// Must follow the update loop and use the old list read earlier, otherwise removed
			// widgets would keep their published references.
			clearInvalidReference(publishId, refItems, oldRefItems);
		} catch (AbstractQingIntegratedException e) {
			this.tx.markRollback();
			throw e;
		} catch (SQLException e) {
			this.tx.markRollback();
			throw new DashboardException(e);
		} catch (EncryptedLicenseCheckException e) {
			this.tx.markRollback();
			throw e;
		} catch (DashboardException e) {
			this.tx.markRollback();
			throw e;
		}finally{
			this.tx.end();
		}
		// The log step runs after the transaction ends, and every exception is swallowed, so a
		// logging failure never reaches the caller once the content was written.
		try {
			//发布操作日志
			int publishTargetType = publishPO.getPublishTargetType();
			// The factory may return null for a target type it does not know, in which case no log
			// entry is written.
			AbstractPublishManageDomain publishManageDomain = PublishManageDomianFactory.getPublishManageDomian(publishTargetType, context, tx, dbExcuter, null);
			if(publishManageDomain != null){
				PublishVO publishVO = publishManageDomain.getPublishVO(publishId); 
				List<String> params = new ArrayList<String>(2);
				params.add(publishPO.getName());
				params.add(publishVO.getPathText());
				DashboardOpLog dashboardOpLog = DashboardOpLog.APPMENU_PUBLISH_RECORD_DIR;
				// Target types 1, 2 and 5 choose their own log entries; any other value keeps the
				// app-menu entry set above.
				switch (publishTargetType) {
				case 1 :
					dashboardOpLog = DashboardOpLog.ANALYSIS_CENTER_PUBLISH_RECORD_DIR;
					break;
				case 2 :
					dashboardOpLog = DashboardOpLog.LAPP_PUBLISH_RECORD_DIR;
					break;
				case 5:
					dashboardOpLog = DashboardOpLog.CARD_PUBLISH_RECORD_DIR;
					break;
				default:
					break;
				}
				dashboardOpLog.setLogScene(Messages.getMLS("publishLog","发布记录",Messages.ProjectName.QING_BIZ_COMMON));
				OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, dashboardOpLog, params));	
			}
			
		} catch (Exception e) {
		}
		
	}
	
	
	/**
	 * For each old reference, searches the new list linearly by uid and deletes the published copy
	 * only when no match is found. Example: old uids A, B, C and new uids A, C mean only B is
	 * deleted, using B's uid and refToId. Each new reference must have a non-null uid, since
	 * equals is called on it.
	 */
	private void clearInvalidReference(String publishId, List<ReferenceMap> refItems, List<ReferenceMap> oldRefItems) throws AbstractQingIntegratedException, SQLException {
		for(int i=0; i<oldRefItems.size(); i++){
			boolean isDelete = true;
			ReferenceMap oldRefItem = oldRefItems.get(i);
			for(int j=0; j<refItems.size(); j++){
				String uid = refItems.get(j).getUid();
				if(uid.equals(oldRefItem.getUid())){
					isDelete = false;
					break;
				}
			}
			if(isDelete){
				RefTypeEnum refType = RefTypeEnum.valueOf(oldRefItem.getRefType());
				IRefHandler refHandler = getRefHandler(refType);
				if(refHandler instanceof IPublishable){
					((IPublishable)refHandler).deletePublishedRef(publishId, oldRefItem.getUid(), oldRefItem.getRefToId());
				}
			}
		}
	}
	
	/**
	 * Returns the model book for one widget reference, or null when there is no cache entry and no
	 * stored content. Exceptions from the core parser, including a model that is too modern,
	 * become the dashboard parse error, and SQL errors become DashboardException.
	 */
	public ModelBook loadSchema(String publishId, ReferenceMap referenceMap, String editSchema)
			throws AbstractQingIntegratedException, DashboardException {
		String uid = referenceMap.getUid();
		String fileKey = referenceMap.getFileKey();
		DashboardModelBookCache dashboardCache = new DashboardModelBookCache(fileKey);
		ModelBook modelBook = null;
		List<OutsideReference> outsideRef = null;
		try {
			if (dashboardCache.exists()) {
				modelBook = dashboardCache.toModelBook();
				// On a cache hit the outside references are also read from the cache, not from the
				// database.
				outsideRef = DashboardModelUtil.getOuterRefList(referenceMap);
			} else {
				byte[] schemaContent = getDashboardPublishDao().loadRefContent(publishId, uid);
				// The reference's primary key is looked up when it is missing and written back
				// into the caller's map, so later calls on the same map skip the lookup.
				if(referenceMap.get("id") == null){
					String fid = getDashboardPublishDao().getRefPK(publishId, uid);
					referenceMap.put("id", fid);
				}
				outsideRef = getDashboardPublishDao().loadSchemaRef(referenceMap.get("id"));
				if (schemaContent != null) {
					modelBook = DashboardModelUtil.byteToSchemaModel(schemaContent);
					// Only the value "1" writes the content and outside references into the cache;
					// null or any other value just reads.
					if ("1".equals(editSchema)) {
						dashboardCache.setValue(schemaContent);
						try {
							dashboardCache.save();
							if (outsideRef != null) {
								DashboardModelUtil.cacheOuterRef(referenceMap, outsideRef);
							}
						} catch (IOException e) {
							// A failed cache write aborts loading with
							// ModelBookTemporaryStorageException, even though the model was
							// already parsed.
							throw new ModelBookTemporaryStorageException(e);
						}
					}
				}
			}
			
			if (modelBook != null) {
				// Outside reference names are refreshed before binding, and both steps are skipped
				// when the list is null or empty.
				if (outsideRef != null && outsideRef.size() > 0) {
					getCommonDsbDesignDomain().fixOutSideRefName(outsideRef);
					modelBook.fixReferences(outsideRef);
				}
			}
			return modelBook;
		} catch (PersistentModelParseException e) {
			throw com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException.createParseError(e);
		} catch (PersistentModelTooModernException e) {
			throw com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException.createParseError(e);
		} catch (SQLException e) {
			throw new DashboardException(e);
		}
		
		
	}
	
	/**
	 * Delegates to the common domain's square-schema cache, which may reject the reference with
	 * NotSelectMapException.
	 */
	public void saveSchema(ReferenceMap referenceMap, ModelBook modelBook) throws ModelBookTemporaryStorageException, NotSelectMapException{
		getCommonDsbDesignDomain().cacheSquareSchema(referenceMap, modelBook);
	}
	
	//保存跨距缓存
	public void longerSaveSchema(ReferenceMap referenceMap, ModelBook modelBook) throws ModelBookTemporaryStorageException{
		// Same delegation for the longer-schema cache; unlike saveSchema it cannot raise
		// NotSelectMapException.
		getCommonDsbDesignDomain().cacheLongerSchema(referenceMap, modelBook);
	}
	
	/**
	 * Copies a widget's outside references and schema to the cache entries of a new reference.
	 * params supplies dsbId, uid, refToId, fileKey and outerRefKey for the original reference.
	 * Outside references are taken from the session when present, otherwise from the database, and
	 * the schema is always read from the original and saved under the new file key.
	 */
	public void copyOuterRefAndSchemaToCache(ReferenceMap newRefMap, Map<String, String> params) throws AbstractQingIntegratedException, SQLException, IOException, DashboardException {
		String publishId = params.get("dsbId");
		ReferenceMap oriRefMap = new ReferenceMap();
		oriRefMap.setUid(params.get("uid"));
		oriRefMap.setRefToId(params.get("refToId"));
		oriRefMap.setFileKey(params.get("fileKey"));
		oriRefMap.put("outerRefKey", params.get("outerRefKey"));
		IQingSession qingSession = QingSessionUtil.getQingSessionImpl();
		String outSideRef = qingSession.get(oriRefMap.get("outerRefKey"));
		if(null != outSideRef){
			qingSession.set(newRefMap.get("outerRefKey"), outSideRef);
		}else{
			// The stored reference is looked up with the flag true first and then false when
			// nothing is found; if both miss, no outside references are cached.
			ReferenceMap ref = getDashboardPublishDao().getRefMapForEditDsb(publishId, oriRefMap.getUid(),true);
			if (ref == null) {
				ref = getDashboardPublishDao().getRefMapForEditDsb(publishId, oriRefMap.getUid(),false);
			}
			if(ref != null){
				List<OutsideReference> outsideRefList = getDashboardPublishDao().loadSchemaRefOfUser(ref.get("id"));
				// User-specific outside references take priority, with the general list used only
				// when the user list is empty; the empty check expects the DAO to return a list,
				// never null.
				if(outsideRefList.size() == 0){
					outsideRefList = getDashboardPublishDao().loadSchemaRef(ref.get("id"));
				}
				if(outsideRefList.size() > 0){
					DashboardModelUtil.cacheOuterRef(newRefMap, outsideRefList);
				}
			}
		}
		// A null editSchema means loadSchema does not write the original reference's cache as a
		// side effect.
		ModelBook modelBook = loadSchema(publishId, oriRefMap, null);
		byte[] schemaContent = XmlUtil.toByteArray(modelBook.toXml());
		DashboardModelBookCache dashboardCache = new DashboardModelBookCache(newRefMap.getFileKey());
		dashboardCache.setValue(schemaContent);
		dashboardCache.save();
	}
}
