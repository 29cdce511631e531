/*
 * Provides the runtime operations on a theme: building a LinkageContext from a Box, checking
 * entity permission and Qing analysis support, loading the model, replacing a theme's prepared
 * data, and sending messages. DAOs and helper domains are created lazily on first use and all
 * share the context, transaction manager and executor passed to the constructor. Both entity
 * checks share one traversal that maps sources by name, visits each entity (and each child of a
 * business union) and collects the full paths of failing entities into a set that becomes a
 * localized message. Saving prepared data writes database records inside a transaction and deletes
 * old files only after it ends.
 */
package com.dornemex.bos.qing.subject.domain;

import com.dornemex.bos.qing.common.cache.LinkageContext;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.data.domain.source.AbstractDataSourceDomain;
import com.dornemex.bos.qing.data.domain.source.SourceDomainFactory;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.exception.entity.EntityNotSupportQingAnalysisException;
import com.dornemex.bos.qing.data.exception.entity.EntityPermissionServiceException;
import com.dornemex.bos.qing.data.exception.entity.NoEntityPermissionException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.EntityType;
import com.dornemex.bos.qing.data.model.designtime.UnionEntity;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.linkage.ILinkageSourceSupporter;
import com.dornemex.bos.qing.linkage.LinkageSourceDomainFactory;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.IThemeGroupDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.dao.impl.ThemeGroupDaoImpl;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.message.domain.MessageDomain;
import com.dornemex.bos.qing.message.model.AppTypeEnum;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;
import com.dornemex.bos.qing.message.model.vo.SaveMessageVo;
import com.dornemex.bos.qing.preparedata.model.MultiFileDataBO;
import com.dornemex.bos.qing.subject.dao.ISubjectDao;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.subject.model.SubjectDataBO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubjectRuntimeDomain 
{
	protected QingContext qingContext;
	protected ITransactionManagement tx;
	protected IDBExcuter dbExcuter;
	private IThemeDao iThemeDao;
	private IThemeGroupDao iThemeGroupDao;
	private ISubjectDao iSubjectDao;
	private MessageDomain messageDomain;
	private SubjectManageDomain subjectManageDomain;
	/**
	 * Only stores its arguments; no DAO or domain is built until a getter needs it.
	 */
	public SubjectRuntimeDomain(QingContext qingContext,ITransactionManagement tx,IDBExcuter dbExcuter)
	{
		this.qingContext = qingContext;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
	}
	
	/**
	 * Each getter below builds its object once per instance and returns the same one afterwards.
	 */
	protected IThemeDao getThemeDao()
	{
		if(iThemeDao==null)
		{
			iThemeDao = new ThemeDaoImpl(dbExcuter);
		}
		return iThemeDao;
	}
	
	protected IThemeGroupDao getThemeGroupDao()
	{
		if(iThemeGroupDao==null)
		{
			iThemeGroupDao = new ThemeGroupDaoImpl(dbExcuter);
		}
		return iThemeGroupDao;
	}
	
	protected ISubjectDao getSubjectDao()
	{
		if(iSubjectDao==null)
		{
			iSubjectDao = new SubjectDaoImpl(dbExcuter);
		}
		return iSubjectDao;
	}
	
	private MessageDomain getMessageDomain() {
		if (messageDomain == null) {
			messageDomain = new MessageDomain(qingContext, tx, dbExcuter);
		}
		return messageDomain;
	}
	
	private SubjectManageDomain getSubjectManageDomain() {
		if (subjectManageDomain == null) {
			subjectManageDomain = new SubjectManageDomain(qingContext, tx, dbExcuter, null);
		}
		return subjectManageDomain;
	}
	
	public ThemePO getThemeByID(String subjectId) throws AbstractQingIntegratedException, SQLException {
		return getThemeDao().getThemeByID(subjectId);
	}
	
	
	/**
	 * 查找最新一份预处理数据
	 * 根据当前是否是负责人取最新的数据（来自负责人或用户自己的）
	 * @param userId
	 * @param themeId
	 */
	public SubjectDataBO findNewData(String userId,String themeId) throws AbstractQingIntegratedException, SQLException {
		return getSubjectDao().findNewData(userId,themeId);
	}
	
	/**
	 * Groups the Box's entities by source name and asks each source's linkage supporter to fill
	 * one shared LinkageContext. Plain entities count only when their source has a supporter; a
	 * union is judged by its first child's source, and an empty union or any other entity type is
	 * skipped.
	 */
	public LinkageContext getLinkageContext(Box box) {
		// Sources are keyed by name, so a later source with the same name replaces an earlier one.
		Map<String,AbstractSource> sourcesMap = new HashMap<String,AbstractSource>(box.getSources().size());
		Map<String,List<AbstractEntity>> sourcesEntityMap = new HashMap<String,List<AbstractEntity>>();
		for(AbstractSource source:box.getSources())
		{
			sourcesMap.put(source.getName(), source);
		}
		for(AbstractEntity entity:box.getEntities()) {
			if (entity instanceof Entity && isNeedCollectLinkageFormInfo(entity, sourcesMap)) {
				putSourcesEntityMap(entity, ((Entity) entity).getSource(), sourcesEntityMap);
			} else if (entity instanceof UnionEntity) {
				List<Entity> subEntities = ((UnionEntity) entity).getChildren();
				// The whole union goes under the first child's source: children from sources A and
				// B put the union only in A's list.
				if (!subEntities.isEmpty() && isNeedCollectLinkageFormInfo(subEntities.get(0), sourcesMap)) {
					String entitySourceName = subEntities.get(0).getSource();
					putSourcesEntityMap(entity, entitySourceName, sourcesEntityMap);
				}
			}
		}
		return collectLinkageFormInfo(sourcesEntityMap, sourcesMap);
	}

	/**
	 * Starts a new list for a source's first entity and appends to it afterwards, keeping Box
	 * order.
	 */
	private void putSourcesEntityMap(AbstractEntity entity, String entitySourceName, Map<String,List<AbstractEntity>> sourcesEntityMap) {
		List<AbstractEntity> entityList = sourcesEntityMap.get(entitySourceName);
		if (CollectionUtils.isEmpty(entityList)) {
			entityList = new ArrayList<AbstractEntity>();
			entityList.add(entity);
			sourcesEntityMap.put(entitySourceName, entityList);
		} else {
			entityList.add(entity);
		}
	}

	/**
	 * Casts to Entity, so callers pass either a plain entity or a union's child; a source name
	 * missing from the map passes a null source to the factory.
	 */
	private boolean isNeedCollectLinkageFormInfo(AbstractEntity entity, Map<String,AbstractSource> sourcesMap) {
		String entitySourceName = ((Entity) entity).getSource();
		AbstractSource entitySource = sourcesMap.get(entitySourceName);
		ILinkageSourceSupporter iLinkageSourceSupporter = LinkageSourceDomainFactory.getLinkageSourceDomain(entitySource);
		return iLinkageSourceSupporter != null;
	}

	private LinkageContext collectLinkageFormInfo(Map<String,List<AbstractEntity>> sourcesEntityMap, 
			Map<String,AbstractSource> sourcesMap) {
		LinkageContext linkageContext = new LinkageContext();
		// The supporter is looked up again per source, so each source's entities reach it as one
		// list.
		for (Map.Entry<String,List<AbstractEntity>> entry : sourcesEntityMap.entrySet()) {
			AbstractSource entitySource = sourcesMap.get(entry.getKey());
			ILinkageSourceSupporter iLinkageSourceSupporter = LinkageSourceDomainFactory.getLinkageSourceDomain(entitySource);
			if (iLinkageSourceSupporter != null) {
				iLinkageSourceSupporter.collectLinkageFormInfo(qingContext, linkageContext, entry.getValue());
			}
		}
		return linkageContext;
	}
	
	/**
	 * 检测当前用户对实体的权限
	 * 若无权限，则返回具体的错误信息，将无权限的实体详细列出来；否则返回null
	 */
	public String checkPermission(Box box) throws UnSupportDataSourceException {
		// Entity full paths are joined with commas, e.g. paths p1 and p2 give "p1,p2"; the order
		// follows HashSet iteration, not Box order.
		Set<String> noPermissionExceptionSet = traverseEntity(box, CollectType.PERMISSION);
		if (!noPermissionExceptionSet.isEmpty()) {
			String paramMessage = StringUtils.join(noPermissionExceptionSet.toArray(), ',');
			String messageMls = Messages.
					getMLS(qingContext, "NoEntityPermission", "用户“$param1”没有实体（$param2）的查看权限，请联系管理员。",
					Messages.ProjectName.MSERVICE_QING);
			// $param1 becomes the current user's name and $param2 the joined paths.
			return messageMls.replace("$param1", qingContext.getSystemVarStringValue(SystemVarType.USER_NAME))
					.replace("$param2", paramMessage);
		}
		return null;
	}
	
	/**
	 * 用于检查发布主题时,判断实体是否支持Qing轻分析
	 * */
	public String checkSupportQingAnalysis(Box box ) throws UnSupportDataSourceException  {
		// Same traversal with SUPPORT; the joined paths fill the single %s of the localized text.
		Set<String> notSupportQingAnalysis = traverseEntity(box,CollectType.SUPPORT);
		if (!notSupportQingAnalysis.isEmpty()) {
			String paramMessage = StringUtils.join(notSupportQingAnalysis.toArray(), ',');
			return String.format(Messages.getMLS(qingContext, "entityNotSupportQingAnalysis", "业务实体【 %s 】未开启“支持轻分析”设置项，请在开发平台的对应表单中进行设置  ", 
					Messages.ProjectName.QING_THEME),paramMessage);
		}
		return null;
	}
	
	/**
	 * Returns an empty set when every entity passes. Plain entities are checked directly; a
	 * union's children are checked only when its type is BIZ_UNION, so other unions pass
	 * unchecked. The set drops a path reported twice.
	 */
	private Set<String> traverseEntity(Box box,CollectType collectType) throws UnSupportDataSourceException {
		Map<String,AbstractSource> sourcesMap = new HashMap<String,AbstractSource>(box.getSources().size());
		for(AbstractSource source:box.getSources())
		{
			sourcesMap.put(source.getName(), source);
		}
		int size = box.getEntities().size();
		
		Set<String> resultSet = new HashSet<String>(size);
		for(AbstractEntity entity:box.getEntities())
		{
			AbstractSource source = null;
			if (entity instanceof Entity) {
				source = sourcesMap.get(((Entity)entity).getSource());
				collectResult(collectType, resultSet, source,(Entity)entity);
			} else if (entity instanceof UnionEntity) {
				UnionEntity unionEntity = (UnionEntity) entity;
				if (unionEntity.getEntityType() == EntityType.BIZ_UNION) {
					List<Entity> entityChildren = unionEntity.getChildren();
					for (Entity child : entityChildren) {
						source = sourcesMap.get(child.getSource());
						collectResult(collectType,resultSet,source,child);
					}
				}
			}
					
		}
		
		return resultSet;
	}
	
	private void collectResult(CollectType collectType, Set<String> resultSet,AbstractSource source,Entity entity) throws UnSupportDataSourceException {
		AbstractDataSourceDomain domain = SourceDomainFactory.getSourceDomain(source);
		switch(collectType) {
			case SUPPORT:
				collectNonSupport(resultSet,entity,domain);
				break;
			case PERMISSION:
				collectNonPermission(resultSet,entity,domain);
				break;
			// An unmatched CollectType falls to this empty default and collects nothing.
			default:;
		}
		
	}

	/**
	 * Only EntityNotSupportQingAnalysisException marks an entity; any unchecked exception from the
	 * check propagates and stops the traversal.
	 */
	private void collectNonSupport(Set<String> notSupportQingAnalysis,Entity entity,AbstractDataSourceDomain domain) {
		try {
			domain.checkSupportQingAnalysis(qingContext,entity);
		} catch (EntityNotSupportQingAnalysisException e) {
			notSupportQingAnalysis.add(e.getEntityFullPath());
		}
	}

	/**
	 * Both a denied permission and a failing permission service record the entity's path, so
	 * either shows as missing permission in checkPermission.
	 */
	private void collectNonPermission(Set<String> noPermissionExceptionSet, Entity entity, AbstractDataSourceDomain domain) {
		try {
			domain.checkEntityPermission(qingContext, entity);
		} catch (NoEntityPermissionException e) {
			noPermissionExceptionSet.add(e.getEntityFullPath());
		} catch (EntityPermissionServiceException e) {
			noPermissionExceptionSet.add(e.getEntityFullPath());
		}
	}
	/**
	 * 加载模型，包括前置元数据
	 * @param userID
	 * @param themeID
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @throws ModelParseException
	 */
	public Box loadModelIncludePreset(String userID,String themeID) throws AbstractQingIntegratedException, ModelParseException, SQLException, EncryptedLicenseCheckException
	{
		return getSubjectDao().loadSubjectModelIncludePreset(userID, themeID);
	}
	
	/**
	 * 保存
	 * @param subjectDataBO
	 * @param dataFiles
	 * @param ownerId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void saveSubjectDataBo(MultiFileDataBO subjectDataBO,List<IQingFile> dataFiles, String ownerId) throws AbstractQingIntegratedException, SQLException {
		List<String> oldDataFilePaths;
		List<String> oldBoxFilePaths;
		try {
			ISubjectDao subjectDao = getSubjectDao();
			// The cast requires a SubjectDataBO; any other MultiFileDataBO fails with
			// ClassCastException before the transaction begins.
			String themeID  = ((SubjectDataBO)subjectDataBO).getThemeID();
			
			List<String> oldDataIds = subjectDao.findAllSubjectDataIds(ownerId,themeID);
			oldDataFilePaths = subjectDao.findAllDataPath(oldDataIds);
			oldBoxFilePaths = subjectDao.findAllScheduleBoxFile(themeID,ownerId);
			
			tx.beginRequired();
			subjectDao.saveSubjectDataBO(ownerId,(SubjectDataBO)subjectDataBO);
			// Deleting old records in the same transaction as the save means an error in either
			// step marks the whole transaction for rollback.
			for(String dataId:oldDataIds)
			{
				subjectDao.deleteSubjectData(dataId);
			}
		}catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			// The new files are removed because the record that would reference them is rolled
			// back.
			FileFactory.clearFile(dataFiles);
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			FileFactory.clearFile(dataFiles);
			throw e;
		}finally {
			tx.end();
		}
		// Old files are deleted only after the transaction has ended without a thrown exception,
		// so a failed save leaves them in place; a failure here leaves the new data saved with
		// some old files remaining.
		for(String filePath:oldDataFilePaths)
		{
			IQingFileUpdater fileUpdater = FileFactory.newFileUpdater(qingContext, QingPersistentFileType.DATAMODELING_QS, filePath);
			fileUpdater.deleteIgnoreUserId();
		}
		for(String oldBoxFilePath:oldBoxFilePaths)
		{
			IQingFileUpdater boxFileUpdater = FileFactory.newFileUpdater(qingContext, QingPersistentFileType.DATAMODELING_QS, oldBoxFilePath);
			boxFileUpdater.deleteIgnoreUserId();
		}
	}
	
	/**
	 * 用于遍历实体时区分收集的内容
	 * */
	private enum CollectType {
		/**
		 * PERMISSION routes collectResult to checkEntityPermission, SUPPORT to
		 * checkSupportQingAnalysis.
		 */
		PERMISSION,SUPPORT
	}
	
	/**
	 * 保存消息
	 */
	public void saveMessage(List<String> receiverIdList, String messageTitle,String bizId,BizTypeEnum bizTypeEnum) {
		// No receivers means no message and no call to MessageDomain.
		if (CollectionUtils.isEmpty(receiverIdList)) {
			return;
		}

		// Every message is a normal-level business news item of app type qing.
		SaveMessageVo saveMessageVo = new SaveMessageVo();
		saveMessageVo.setMessageLevel(MessageLevelTypeEnum.NORMAL_LEVEL);
		saveMessageVo.setMessageType(MessageTypeEnum.BIZ_NEWS);
		saveMessageVo.setAppType(AppTypeEnum.qing);
		saveMessageVo.setMessageTitle(messageTitle);
		saveMessageVo.setBizId(bizId);
		saveMessageVo.setBizType(bizTypeEnum);
		saveMessageVo.setReceiverIdList(receiverIdList);
		// Any exception while saving is swallowed, so callers never learn whether the message was
		// stored.
		try {
			
			getMessageDomain().saveMessageWithTx(saveMessageVo);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Delegates to a lazily built SubjectManageDomain, created with null as its fourth argument.
	 */
	public boolean checkUserRelated(Box box)
	{
		return getSubjectManageDomain().checkUserRelated(box);
	}
}
