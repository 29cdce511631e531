/*
 * Stores and loads thumbnail settings for published items, keeping for each one a thumbnail row, a
 * private copy of a schema model and, when the schedule has a period, a refresh job in the
 * schedule engine. The public save and update methods open a required transaction, delegate the
 * work and mark rollback on caught failures, wrapping low-level exceptions in PublishException.
 * The three data access objects are created lazily on first use and all share the injected
 * database executor. A save inserts the schema copy first, then the job, then the thumbnail row,
 * so the row refers to a schema id that already exists.
 */
package com.dornemex.bos.qing.publish.thumbnail.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.exception.PublishScheduleModelException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.publish.thumbnail.dao.ThumbnailInfoDao;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.util.ModelBookUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ThumbnailDomain {
	protected QingContext qingContext;

	protected IDBExcuter dbExcuter;
	
	protected ITransactionManagement tx;

	/**
	 * Jobs are saved and deleted by analysis id; every delete here passes the context, a null
	 * second argument and the analysis id.
	 */
	protected IScheduleEngine scheduleEngine;

	private ThumbnailInfoDao thumbnailInfoDao;
	
	private PublishInfoDao publishDao;
	
	private SchemaManageDao schemaManageDao;

	public ThumbnailDomain(QingContext qingContext, ITransactionManagement tx,
			IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
		super();
		this.qingContext = qingContext;
		this.tx = tx;
		this.dbExcuter = dbExcuter;
		this.scheduleEngine = scheduleEngine;
	}

	/**
	 * Built on first call and reused afterwards; the three DAO getters follow this same pattern
	 * over the shared executor.
	 */
	public SchemaManageDao getSchemaManageDao() {
		if (schemaManageDao == null) {
			schemaManageDao = new SchemaManageDao(dbExcuter);
		}
		return schemaManageDao;
	}
	
	protected PublishInfoDao getPublishInfoDao() {
		if (null == publishDao) {
			publishDao = new PublishInfoDao(dbExcuter);
		}
		return publishDao;
	}

	protected ThumbnailInfoDao getThumbnailInfoDao() {
		if (null == thumbnailInfoDao) {
			thumbnailInfoDao = new ThumbnailInfoDao(dbExcuter);
		}
		return thumbnailInfoDao;
	}
	
	/**
	 * Does the whole save inside whatever transaction the caller holds, so callers must begin and
	 * end it themselves, as saveThumbnailInfo does.
	 */
	public ThumbnailVO saveThumbnailInfoWithoutTx(ThumbnailInfo thumbnailInfo, String userId,
			boolean overWrite, String publishName) throws PersistentModelParseException, PersistentModelTooModernException, PublishException,
			AbstractQingIntegratedException, SQLException, ScheduleEngineException, XmlParsingException, IOException, ScheduleModelParseException {
		ThumbnailVO vo = new ThumbnailVO();
		Schedule schedule = thumbnailInfo.getSchedule();
		// A schedule counts only when it has a period; saveJob applies the same test, so no job is
		// created without one.
		boolean isSchedule = (schedule != null && schedule.getPeriod() != null);
		String publishId = thumbnailInfo.getPublishId();
		String analysisId = thumbnailInfo.getAnalysisId();

		// Overwriting first removes the old row, schema copy and job; that call also throws
		// PublishNotFoundException when the publish record is missing.
		if (overWrite) {
			deleteByPublishIdWithoutTx(publishId);
		}

		// A blank name is replaced by the stored publish name. A given name gets a random UUID
		// appended, so "Sales" becomes "Sales" followed by 36 UUID characters, and each save
		// passes a distinct name to the job.
		if (StringUtils.isBlank(publishName)) {
			PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
			if (publishPO == null) {
				throw new PublishNotFoundException();
			}
			publishName = publishPO.getName();
		} else {
			publishName = publishName + UUID.randomUUID();
		}
		// copy 一份新的schema出来
		
		String schemaId = thumbnailInfo.getSchemaId();
		ModelBook modelBook = null;
		// Both branches generate a fresh id from T_QING_SASchema, so the thumbnail never shares a
		// schema id with its source. Without a source id the model book comes from the request;
		// otherwise the stored source content is loaded and parsed into a new model book.
		if (schemaId == null) {
			schemaId = dbExcuter.genStringId("T_QING_SASchema");
			modelBook = thumbnailInfo.getModelBook();
		} else {
			schemaId = dbExcuter.genStringId("T_QING_SASchema"); // 复制schema
			byte[] schemaContent = getSchemaManageDao().loadSchemaContent(thumbnailInfo.getSchemaId());
			modelBook = ModelBookUtil.fromByte(schemaContent);
		}
		
		// The schema copy must exist before the thumbnail row that refers to it is saved.
		getSchemaManageDao().insertSchemaContentAndRef(schemaId, modelBook);
		saveJob(analysisId, publishId, publishName, schedule, userId);
		String thumbnailId = getThumbnailInfoDao().saveThumbnailInfo(thumbnailInfo, publishId, schemaId, analysisId);

		vo.setThumbnailInfoId(thumbnailId);
		// Connection availability is checked only when a job was scheduled; otherwise true is
		// reported.
		vo.setConAvailable(isSchedule ? LappHelper.isConnAvailable() : true);
		return vo;
	}

	/**
	 * tx.end runs in finally on both success and failure, and each caught failure marks rollback
	 * before rethrowing. SQL, schedule, XML and IO failures become PublishException, while
	 * AbstractQingIntegratedException is rethrown unchanged.
	 */
	public ThumbnailVO saveThumbnailInfo(ThumbnailInfo thumbnailInfo, String userId, boolean overWrite,
			String publishName) throws AbstractQingIntegratedException, PublishException, PersistentModelParseException,
			PersistentModelTooModernException {
		try {
			tx.beginRequired();
			ThumbnailVO thumbnailVO = saveThumbnailInfoWithoutTx(thumbnailInfo, userId, overWrite, publishName);
			return thumbnailVO;
		} catch (AbstractQingIntegratedException ex) {
			tx.markRollback();
			throw ex;
		} catch (SQLException ex) {
				tx.markRollback();
			throw new PublishException(ex);
		} catch (ScheduleModelParseException ex) {
			tx.markRollback();
			throw new PublishException(ex);
		} catch (ScheduleEngineException e) {
			tx.markRollback();
			throw new PublishException(e);
		} catch (XmlParsingException e) {
			tx.markRollback();
			throw new PublishException(e);
		} catch (IOException e) {
			tx.markRollback();
			throw new PublishException(e);
		} finally {
			tx.end();
		}
	}

	/**
	 * Builds a parameter map holding the job type updateLappThumbnail plus the ids and the name,
	 * then registers the job under the context user, organization and tenant. The userId inside
	 * the map is the caller's argument, not the context user.
	 */
	private void saveJob(String analysisId, String publishId, String publishName, Schedule schedule, String userId)
			throws AbstractQingIntegratedException, ScheduleModelParseException, ScheduleEngineException {
		if (schedule == null || schedule.getPeriod() == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("JobType", "updateLappThumbnail");
		params.put("analysisId", analysisId);
		params.put("userId", userId);
		params.put("publishId", publishId);
		params.put("publishName", publishName);
		AbstractJobParam jobParam = scheduleEngine.createJobParam(params);
		scheduleEngine.saveJob(qingContext.getUserId(),
				qingContext.getSystemVarStringValue(SystemVarType.ORG_ID),
				qingContext.getTenantId(), null, schedule, jobParam);
	}

	/**
	 * Throws PublishNotFoundException when the publish record is gone. Otherwise removes the
	 * thumbnail row, its schema copy and the job keyed by analysis id, for the stored row if one
	 * exists.
	 */
	public void deleteByPublishIdWithoutTx(String publishId) throws AbstractQingIntegratedException, SQLException, ScheduleEngineException, PublishException, PersistentModelParseException, PersistentModelTooModernException {
		ThumbnailInfo model = loadThumbnailInfoForExport(publishId);
		if (null != model) {
			getThumbnailInfoDao().deleteThumbnailInfo(publishId);
			getSchemaManageDao().deleteSchemaContent(model.getSchemaId());
			scheduleEngine.deleteJob(qingContext, null, model.getAnalysisId());
		}
	}

	/**
	 * Returns null when no row matches the analysis id; otherwise the model book is filled by
	 * parsing the stored schema copy.
	 */
	public ThumbnailInfo loadThumbnailInfoByAnalysisId(String analysisId) throws PublishScheduleModelException, AbstractQingIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException, XmlParsingException, IOException {
		ThumbnailInfo model = getThumbnailInfoDao().getThumbnailModelByAnalysisId(analysisId);
		if (model != null) {
			byte[] schemaContent = getSchemaManageDao().loadSchemaContent(model.getSchemaId());
			ModelBook modelBook = ModelBookUtil.fromByte(schemaContent);
			model.setModelBook(modelBook);
		}
		return model;
	}

	/**
	 * Unlike the export loader, this builds a default model when no row exists but the publish's
	 * schema has source 1. That default has origin and scroll at 0, aperture height 720 and width
	 * 360, no analysis id, no schedule, and the publish's own schema id. In every other case
	 * without a row it returns null.
	 */
	public ThumbnailInfo loadThumbnailInfoByPublishId(String publishId)
			throws AbstractQingIntegratedException, SQLException,
			PersistentModelParseException, PersistentModelTooModernException, PublishScheduleModelException, PublishNotFoundException {
		PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
		if (publishPO == null) {
			throw new PublishNotFoundException();
		}
		ThumbnailInfo model = getThumbnailInfoDao().getThumbnailModelByPublishId(publishId);

		if (model == null) {
			SchemaBO schemaBO = getSchemaManageDao().findSchemaById(publishPO.getSchemaId());
			if (schemaBO != null && schemaBO.getSource() == 1) {
				model = new ThumbnailInfo();
				model.setAnalysisId(null);
				model.setPublishId(publishId);
				model.setApertureLeft(0);
				model.setApertureTop(0);
				model.setApertureHeight(720);
				model.setApertureWidth(360);
				model.setScrollLeft(0);
				model.setScrollTop(0);
				model.setSchemaId(publishPO.getSchemaId());
				model.setSchedule(null);
			}
		}
		return model;
	}
	
	/**
	 * Only checks that the publish exists, then returns the stored row as is, or null, without
	 * loading its model book.
	 */
	public ThumbnailInfo loadThumbnailInfoForExport(String publishId) throws AbstractQingIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException, PublishScheduleModelException, PublishNotFoundException {
		PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
		if (publishPO == null) {
			throw new PublishNotFoundException();
		}
		ThumbnailInfo model = getThumbnailInfoDao().getThumbnailModelByPublishId(publishId);
		return model;
	}

	/**
	 * Chooses insert or update by whether a row exists for the publish id. The lookup runs before
	 * any transaction is opened here, and the chosen method opens its own; the insert path never
	 * overwrites.
	 */
	public void saveOrUpdateThumbnailInfo(ThumbnailInfo thumbnailInfo,
			String userId, String publishName) throws PublishException,
			AbstractQingIntegratedException, PersistentModelParseException,
			PersistentModelTooModernException {
		try {
			String publishId = thumbnailInfo.getPublishId();
			ThumbnailInfo model = getThumbnailInfoDao().getThumbnailModelByPublishId(publishId);
			if (model == null) {
				saveThumbnailInfo(thumbnailInfo, userId, false, publishName);
			} else {
				updateThumbnailInfo(thumbnailInfo, userId, publishName);
			}
		} catch (SQLException ex) {
			throw new PublishException(ex);
		}
	}

	/**
	 * Changes only the schedule: it is stored on the row keyed by analysis id, the old job is
	 * deleted, then a new one is saved if the schedule has a period. Because deletion comes first,
	 * a null schedule simply removes the job. Schema and aperture fields are left untouched.
	 */
	public void updateThumbnailInfo(ThumbnailInfo thumbnailInfo,
			String userId, String publishName) throws AbstractQingIntegratedException, PublishException {
		try {
			tx.beginRequired();
			String publishId = thumbnailInfo.getPublishId();
			String analysisId = thumbnailInfo.getAnalysisId();
			if (StringUtils.isBlank(publishName)) {
				PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
				if (publishPO == null) {
					throw new PublishNotFoundException();
				}
				publishName = publishPO.getName();
			} else {
				publishName = publishName + UUID.randomUUID();
			}
			Schedule schedule = thumbnailInfo.getSchedule();
			getThumbnailInfoDao().updateThumbnailSchedule(schedule, analysisId);
			scheduleEngine.deleteJob(qingContext, null, analysisId);
			saveJob(analysisId, publishId, publishName, schedule, userId);
		} catch (AbstractQingIntegratedException ex) {
				tx.markRollback();
			throw ex;
		} catch (PublishException ex) {
			tx.markRollback();
			throw ex;
		} catch (SQLException ex) {
			tx.markRollback();
			throw new PublishException(ex);
		} catch (ScheduleEngineException e) {
			tx.markRollback();
			throw new PublishException(e);
		} catch (ScheduleModelParseException e) {
			tx.markRollback();
			throw new PublishException(e);
		} finally {
			tx.end();
		}
	}

	/**
	 * Repoints the row for an analysis id at another schema id, without opening a transaction and
	 * without removing the previous schema content.
	 */
	public void updateThumbnailSchema(String analysisId, String schemaId) throws AbstractQingIntegratedException, SQLException {
		getThumbnailInfoDao().updateThumbnailSchema(analysisId, schemaId);
	}
}
