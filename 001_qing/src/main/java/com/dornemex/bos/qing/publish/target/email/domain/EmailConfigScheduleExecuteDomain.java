/*
 * Runs the scheduled email-push work: it turns an EmailConfig into a publish record with one
 * permission entry and one loaded source model, and saves them in a transaction. It also builds
 * each push's subject name from the config's naming rule, advancing and storing the serial counter
 * when needed, and logs each send. After logging a send it prunes old push records for that
 * config. Every writing method brackets its work with tx.beginRequired and a tx.end in finally,
 * and marks rollback before rethrowing the failures it catches. The manage domain used for pruning
 * is created on first use and shares this domain's context, transaction manager, executor and
 * schedule engine.
 */
package com.dornemex.bos.qing.publish.target.email.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.exception.PublishEncryptedLicenseException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.email.exception.EmailException;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.publish.target.email.model.EmailNameRule;
import com.dornemex.bos.qing.publish.target.email.source.IEmailConfigSourceDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.DateUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class EmailConfigScheduleExecuteDomain extends AbstractEmailConfigDomain {

	/**
	 * Created on first use by getPublishManageDomain; within this class only insertSendEmailsLog
	 * reaches it.
	 */
	private EmailConfigManageDomain emailConfigManageDomain;

	/**
	 * Built from the inherited fields, so its DAO calls run under the same tx object as the
	 * caller's beginRequired.
	 */
	protected EmailConfigManageDomain getPublishManageDomain() {
		if (emailConfigManageDomain == null) {
			emailConfigManageDomain = new EmailConfigManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return emailConfigManageDomain;
	}

	public EmailConfigScheduleExecuteDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
			IScheduleEngine scheduleEngine) {
		super(qingContext, tx, dbExcuter, scheduleEngine);
	}

	/**
	 * 根据发布来源模型加载同时保存发布信息
	 * 
	 * @param publishId
	 * @param emailConfig
	 * @param tag
	 * @param emailSubjectName
	 * @throws PublishException
	 */
	public void savePublishInfo(String publishId, EmailConfig emailConfig, String tag, String emailSubjectName) throws PublishException,
			AbstractQingIntegratedException, PersistentModelParseException, PersistentModelTooModernException,
			com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException {
		try {
			// Builds the publish record first so its id can be given to the permission entry. The
			// source model is loaded before anything is written, so a load failure throws before
			// any transaction is opened.
			PublishPO publishInfo = emailConfig.toPublishPO(publishId, emailSubjectName);
			// toPublishPO set the record's id from publishId, so the permission entry points at
			// this publish.
			List<PermissionInfo> permissionInfos = getPermissionInfos(emailConfig.isAnonymousView(), publishInfo.getId());

			// The source domain is picked by the config's publish source type, and it loads the
			// model that gets saved with the record.
			IEmailConfigSourceDomain emailConfigSourceDomain = this.getSourceDomain(emailConfig.getPublishSourceType());
			AbstractPublishSourceModel publishSourceModel = emailConfigSourceDomain.loadPublishModel(emailConfig);

			// The second overload takes a list, so the single model is wrapped in a list of
			// exactly one.
			List<AbstractPublishSourceModel> publishSourceModelList = new ArrayList<AbstractPublishSourceModel>(1);
			publishSourceModelList.add(publishSourceModel);
			savePublishInfo(tag, publishInfo, permissionInfos, publishSourceModelList);
		} catch (SQLException e) {
			throw new EmailException(e);
		} catch (XmlParsingException e) {
			throw new EmailException(e);
		} catch (IOException e) {
			throw new EmailException(e);
		} catch (EncryptedLicenseCheckException e) {
			throw new PublishEncryptedLicenseException(e.getMessage(), e.getErrorCode());
		}
	}

	/**
	 * 保存发布信息
	 * 
	 * @param tag
	 * @param publishInfo
	 * @param permInfos
	 * @param publishSourceModelList
	 * @throws AbstractQingIntegratedException
	 */
	public void savePublishInfo(String tag, PublishPO publishInfo, List<PermissionInfo> permInfos,
			List<AbstractPublishSourceModel> publishSourceModelList) throws AbstractQingIntegratedException, PublishException {
		// Collects the files written during the save so a failure can delete them, because a
		// database rollback does not remove files.
		List<IQingFile> savedQingFiles = new ArrayList<IQingFile>();
		try {
			// Paired with tx.end in finally, which runs on success and on every failure path.
			tx.beginRequired();
			savePublishByModel(tag, publishInfo, permInfos, publishSourceModelList, savedQingFiles);
		} catch (AbstractQingIntegratedException e) {
			FileFactory.clearFile(savedQingFiles);
			tx.markRollback();
			throw e;
		} catch (PublishException e) {
			FileFactory.clearFile(savedQingFiles);
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			FileFactory.clearFile(savedQingFiles);
			tx.markRollback();
			throw new PublishException(e);
		} finally {
			tx.end();
		}
	}

	/**
	 * 主要是为了判断匿名还是非匿名查看
	 * 
	 * @param isAnonymousView
	 * @param publishId
	 * @return
	 */
	private List<PermissionInfo> getPermissionInfos(boolean isAnonymousView, String publishId) {
		// Always returns a list of exactly one entry, with a fresh random id and the current time.
		List<PermissionInfo> permissionInfos = new ArrayList<PermissionInfo>();
		PermissionInfo permissionInfo = new PermissionInfo();
		permissionInfo.setId(UUID.randomUUID().toString());
		permissionInfo.setPublishId(publishId);
		// The viewer id is set to a single space, not to an empty string.
		permissionInfo.setViewerId(" ");
		permissionInfo.setCreateTime(new Date());
		// Anonymous view gives type 2 and any other view gives type 3.
		permissionInfo.setType(isAnonymousView ? 2 : 3);
		permissionInfos.add(permissionInfo);

		return permissionInfos;
	}

	/**
	 * 获取邮件的主题 （格式：名称 + 系统日期 或者 名称 + 序列数）
	 * @param nameRule 命名规则
	 * @param configId 邮件发布的配置ID（在推送序列数的情况下，进行保存当前推送的序列ID）
	 * @param serialNum 递增的序列数
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String getSubjectName(EmailNameRule nameRule, String configId, Long serialNum)
			throws AbstractQingIntegratedException, SQLException {
		// Stays empty only when no case below sets it.
		String subjectName = "";

		EmailNameRule.NameRuleType nameRuleType = nameRule.getType();
		switch (nameRuleType) {
		case fixed:
			subjectName = nameRule.getName();
			break;
		case date:
			// The date is formatted with the rule's dateFormat in the current language locale. For
			// a rule named Report the result is Report- followed by today's date in that format.
			Locale locale = qingContext.getIi18nContext().getLanManager().getLocale();
			subjectName = nameRule.getName() + "-" + DateUtils.date2StrByLang(locale, nameRule.getDateFormat(), new Date());
			break;
		case serialNum:
			// Stores the new counter before the name is built. With start 1, step 1 and a null
			// serialNum the subject is Report-1; if serialNum is 1 it becomes Report-2.
			Long serialNumNew = getSerialNum(configId, nameRule.getSerialStartValue(), nameRule.getSerialStepSize(), serialNum);
			subjectName = nameRule.getName() + "-" + serialNumNew;
			break;
		default:
			break;
		}

		return subjectName;
	}

	/**
	 * 获取递增的序列数，用于邮件主题的命名
	 * @param configId
	 * @param startValue
	 * @param stepSize
	 * @param serialNum
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Long getSerialNum(String configId, Long startValue, Long stepSize, Long serialNum)
			throws AbstractQingIntegratedException, SQLException {
		// A null serialNum means no number has been used yet, so the start value is taken as is.
		// Otherwise one step is added: with start 10 and step 5, null gives 10 and 10 gives 15.
		if (serialNum != null) {
			serialNum = serialNum + stepSize;
		} else {
			serialNum = startValue;
		}

		try {
			// The new number is stored before it is returned, so the next push continues from it.
			// On failure the rollback is marked and no number is returned.
			tx.beginRequired();
			getEmailConfigDao().updateSerialNum(configId, serialNum);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		} finally {
			tx.end();
		}

		return serialNum;
	}

	/**
	 * <PRE>
	 *     根据配置Id查询配置信息
	 * </PRE>
	 * @param id
	 * @return EmailConfig
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public EmailConfig getEmailConfigById(String id) throws AbstractQingIntegratedException, SQLException{
		// Reads straight through the DAO without opening a transaction.
		return getEmailConfigDao().getEmailConfigById(id);
	}
	
	/**
	 * 记录推送的log
	 * @param configId
	 * @param publishId
	 * @param name
	 * @param sendEmailsStatus
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 * @return
	 * @throws PublishException
	 */
	public String insertSendEmailsLog(String configId, String publishId, String name, int sendEmailsStatus) throws AbstractQingIntegratedException, SQLException, PublishException {
		// The log insert and the pruning share one transaction, so a failed prune also rolls back
		// the log row.
		try {
			tx.beginRequired();
			String insertSendEmailsLog = getEmailConfigDao().insertSendEmailsLog(configId, publishId, name, sendEmailsStatus);
			// The push-record settings are looked up for the current user from the context and for
			// the EMAIL target type, not for the config's owner.
			PushRecordConfig pushRecordConfig = getPublishManageDomain().loadPushRecordConfigInfo(qingContext.getUserId(), PushTargetType.EMAIL.toPersistance());
			// 按推送记录配置清理该邮件配置的推送记录
			if (pushRecordConfig != null) {
				getPublishManageDomain().deletePushRecordByConfigInfo(pushRecordConfig, configId);
			}
			// Returns the value the DAO insert gave; tx.end in finally still runs after this
			// return.
			return insertSendEmailsLog;
		}catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw e;
		}catch (PublishException e) {
			tx.markRollback();
			throw e;
		}finally {
			tx.end();
		}
	}
}
