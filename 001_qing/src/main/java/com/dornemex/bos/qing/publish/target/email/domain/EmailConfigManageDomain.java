/*
 * Manages scheduled email push configurations. It creates, updates and deletes them along with
 * their source-specific data, per-user permission rows, schedule jobs and push records, and it
 * builds listings with resolved source names, record sizes and user names. Each write runs inside
 * a tx.beginRequired()/tx.end() pair and marks rollback before rethrowing a caught failure. The
 * operation log is written only after tx.end() returns normally, so a write that throws leaves no
 * log entry. adjustScheduleRelate is the shared path to the schedule engine: it removes the old
 * job on update and saves a new one keyed by the config id when the switch is on and a period is
 * set. Push record retention is driven by saveEmailPushRecordConfig, which prunes at once through
 * deletePushRecordByConfigInfo and, for the time strategy, keeps one static repeating task that
 * prunes again daily.
 */
package com.dornemex.bos.qing.publish.target.email.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.model.analysis.IQingModel;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.brief.WarningRuleDefinition;
import com.dornemex.bos.qing.exceptionlog.dao.ExceptionLogDao;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLogBizTypeEnum;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.domain.PublishSourceDomainFactory;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.exception.PublishSourcePublishNotExistException;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;
import com.dornemex.bos.qing.publish.model.PublishOperModelVO;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.model.PushRecordSavingStrategy;
import com.dornemex.bos.qing.publish.model.SceneType;
import com.dornemex.bos.qing.publish.oplog.PublishOpLog;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogParam;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogScene;
import com.dornemex.bos.qing.publish.target.email.dao.EmailSchemaContentDao;
import com.dornemex.bos.qing.publish.target.email.dao.EmailSenderDao;
import com.dornemex.bos.qing.publish.target.email.exception.EmailException;
import com.dornemex.bos.qing.publish.target.email.exception.EmailUpdateScheduleSwitchException;
import com.dornemex.bos.qing.publish.target.email.exception.NotFoundEmailConfigException;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.publish.target.email.model.EmailSendLog;
import com.dornemex.bos.qing.publish.target.email.source.AbstractQingModelSchemaConfigSourceDomain;
import com.dornemex.bos.qing.publish.target.email.source.IEmailConfigSourceDomain;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.ThreadPoolManage;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * 功能说明 : 邮件配置管理逻辑
 * </pre>
 */
public class EmailConfigManageDomain extends AbstractEmailConfigDomain {
    /**
     * These helpers are created lazily on first use by their getters and share the executor passed
     * to the constructor; the other methods reach them only through those getters.
     */
    private EmailSenderDao emailSenderDao;
    private ExceptionLogDao exceptionLogDao;
    private CommonPublishDomain commonPublishDomain;
    private EmailSchemaContentDao emailSchemaContentDao;

    /**
     * Static, so one pruning task is shared by every instance in the process.
     * saveEmailPushRecordConfig cancels whatever future is stored here before scheduling a
     * replacement, and also cancels it when another strategy is saved.
     */
    private static ScheduledFuture<?> scheduleWithFixedDelay = null;// 定时任务对象
    /**
     * Used as both the initial delay and the period, in days, so the first timed prune runs one
     * day after saving and then once a day.
     */
    private static final int DELAY_SUBMIT_TIME = 1;//延时多少天提交任务

    public EmailConfigManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    private EmailSenderDao getEmailSenderDao() {
        if (emailSenderDao == null) {
            emailSenderDao = new EmailSenderDao(dbExcuter);
        }
        return emailSenderDao;
    }

    private ExceptionLogDao getExceptionLogDao() {
        if (exceptionLogDao == null) {
            exceptionLogDao = new ExceptionLogDao(dbExcuter);
        }
        return exceptionLogDao;
    }

    private CommonPublishDomain getCommonPublishDomain() {
        if (commonPublishDomain == null) {
            commonPublishDomain = new CommonPublishDomain(qingContext, tx, dbExcuter);
        }
        return commonPublishDomain;
    }
    
    private EmailSchemaContentDao getEmailSchemaContentDao() {
        if (emailSchemaContentDao == null) {
            emailSchemaContentDao = new EmailSchemaContentDao(dbExcuter);
        }
        return emailSchemaContentDao;
    }

    /**
     * Creates a config and its schedule job in one transaction. The push permission is checked
     * first only when the tag id denotes a publish, and the scene picks the operation code: Longer
     * needs analysis_timepush, Square needs card_timepush, and any other scene skips the check.
     */
    public void saveEmailConfig(String tag, EmailConfig emailConfig, String sceneModelJson,
            String publishedRuntimeUrl, String dsbPublishId, String scene) throws AbstractQingIntegratedException, PublishException {
        if (emailConfig.getTagId() != null && PublishUtil.isPublish(emailConfig.getTagId())) {//如果是依附于发布,需要判断权限
            try {
                if (SceneType.Longer.name().equals(scene)) {
                    getCommonPublishDomain().judgePublishOperAuth(emailConfig.getTagId(), dsbPublishId, OperCodeEnum.analysis_timepush);
                }
                if (SceneType.Square.name().equals(scene)) {
                    getCommonPublishDomain().judgePublishOperAuth(emailConfig.getTagId(), dsbPublishId, OperCodeEnum.card_timepush);
                }
            } catch (SQLException e) {
                throw new EmailException(e);
            }
        }

        // The returned sender is unused; the call matters only because a failure thrown by it
        // stops the save before any row is written.
        try {
            //校验配置是否有效
            getEmailSenderDao().getEmailSenderById(emailConfig.getSenderId(), qingContext.getUserId());
        } catch (SQLException e) {
            throw new EmailException(e);
        }
        
        // The new id is set on the object before the source domain and the config row are
        // inserted, so both carry it. The schedule job is registered last with isUpdate false, so
        // no old job is removed first.
        try {
            tx.beginRequired();
            String id = getEmailConfigDao().createEmailConfPKId();
            emailConfig.setId(id);
            IEmailConfigSourceDomain emailConfigSourceDomain = getSourceDomain(emailConfig.getPublishSourceType());
            emailConfigSourceDomain.insert(tag, emailConfig, sceneModelJson);
            getEmailConfigDao().insert(emailConfig);
            // Permission rows are written only for a non-empty no-operation map; a null or empty
            // map writes nothing.
            if (emailConfig.getNoOperValueMap() != null && emailConfig.getNoOperValueMap().size() > 0) {//插入不可操作权限信息到数据库中
                getEmailConfigDao().insertUserSetPermissionInfo(emailConfig);
            }
            adjustScheduleRelate(emailConfig, publishedRuntimeUrl, false);
        } catch (ScheduleEngineException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (ScheduleModelParseException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (IOException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (SQLException e) {
            tx.markRollback();
            throw new EmailException(e);
        }  catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishNoPermissionException e) {
            tx.markRollback();
            throw e;
        } catch (PublishSourcePublishNotExistException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
        // Reached only when the transaction block threw nothing, so the NEW log with the config
        // name is recorded only for a save that did not fail.
        List<String> params = new ArrayList<String>(1);
        params.add(emailConfig.getNameRule().getName());
        // EMPTY_DIR is a shared constant whose scene is set in place before it is handed to the
        // log.
        PublishOpLog emptyDir = PublishOpLog.EMPTY_DIR;
        emptyDir.setLogScene(PublishOpLogScene.EMAIL_PUSH_CONFIG);
        OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, emptyDir, params));
    }

    /**
     * Removes a config and everything attached to it in one transaction; an unknown id does
     * nothing and writes no log. The config is read before anything is deleted, so its schedule,
     * permission info and name remain available for the later steps and the op log.
     */
    public void deleteEmailConfigById(final String id) throws AbstractQingIntegratedException, EmailException{
        EmailConfig emailConfig = null;
        try {
            tx.beginRequired();
            emailConfig = getEmailConfigDao().getEmailConfigById(id);
            if (emailConfig != null) {
                IEmailConfigSourceDomain emailConfigSourceDomain = getSourceDomain(emailConfig.getPublishSourceType());
                emailConfigSourceDomain.delete(id);
                getEmailConfigDao().deleteEmailConfigById(id);
                //获取相应邮件推送日志id
                List<EmailSendLog> list = getEmailConfigDao().loadPublishInfos(id);
                for (EmailSendLog emailSendLog : list) {
                    deletePublishInfoNoTx(emailSendLog.getPublishId());
                    getExceptionLogDao().delete(emailSendLog.getId(),ExceptionLogBizTypeEnum.EMAIL_TIMING_PUSH);
                }
                getEmailConfigDao().deleteSendEmailsLogByConfigId(id);

                // 如果定时任务开关开着，并且定时模型不为空, 则关闭/删除定时任务
                Schedule schedule = emailConfig.getSchedule();
                // The job is removed only under the same condition under which
                // adjustScheduleRelate creates one: switch on, schedule present and period set.
                if (emailConfig.getScheduleSwitch() && schedule != null && schedule.getPeriod() != null) {
                    scheduleEngine.deleteJob(qingContext, null, id);
                }
                //删除归属权限记录表内容
                getEmailConfigDao().deleteUserSetPermissionInfo(emailConfig);
            }
        } catch (SQLException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (ScheduleEngineException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw new EmailException(e);
        }finally {
            tx.end();
        }

        // emailConfig stays null when the id was unknown, so no DELETE log is written in that
        // case.
        if (emailConfig != null) {
            List<String> params = new ArrayList<String>(1);
            params.add(emailConfig.getNameRule().getName());
            PublishOpLog emptyDir = PublishOpLog.EMPTY_DIR;
            emptyDir.setLogScene(PublishOpLogScene.EMAIL_PUSH_CONFIG);
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, emptyDir, params));
        }
    }

    /**
     * Treats both a missing row and a row without an id as absent and throws
     * NotFoundEmailConfigException for either; otherwise returns the loaded config.
     */
    public EmailConfig checkEmailConfigsExist(final String configID) throws AbstractQingIntegratedException, SQLException, NotFoundEmailConfigException {
        EmailConfig emailConfigById = getEmailConfigDao().getEmailConfigById(configID);
        if (null == emailConfigById || null == emailConfigById.getId()) {
            throw new NotFoundEmailConfigException();
        }
        return emailConfigById;
    }

    /**
     * Builds the listing from the configs returned by the DAO and decorates each one in place. A
     * config is marked without permission, with its schedule closed through
     * updateAndSetToNoPermission, when its publish source is gone, when the user may not access
     * that publish, or when its source name resolves blank.
     */
    public List<EmailConfig> loadEmailConfigs() throws AbstractQingIntegratedException, EmailException {
        try {
            List<EmailConfig> emailConfigList = getEmailConfigDao().loadEmailConfigs();
            /*不可操作权限*/
            if (emailConfigList.size() > 0) {
                // One batched lookup keyed by config id; a config with no rows gets null from the
                // map, which leaves its no-operation map null.
                Map<String, Map<String, Integer>> cancelPermissionInfo = getEmailConfigDao().loadCancelPermissionInfo(emailConfigList);
                if (cancelPermissionInfo.size() > 0) {
                    for (int i = 0; i < emailConfigList.size(); i++) {
                        EmailConfig emailConfig = emailConfigList.get(i);
                        emailConfig.setNoOperValueMap(cancelPermissionInfo.get(emailConfig.getId()));
                    }
                }
            }
            //设置推送记录大小及来源名称
            for (EmailConfig emailConfigVO : emailConfigList) {
                // loadPublishInfos returns record sizes as strings such as 2.00KB, and the total
                // is computed by parsing those strings back.
                List<EmailSendLog> emailSendLogList = loadPublishInfos(emailConfigVO.getId());
                setEachPushDetailFileSize(emailConfigVO, emailSendLogList);
                String bizTag = emailConfigVO.getTagId();
                if (PublishUtil.isPublish(bizTag)) {
                    // A publish tag points at a publish record, and the source name is resolved
                    // against that record's own tag. When the publish record is missing, the
                    // config is marked and the name lookup is skipped.
                    PublishPO originalPublishInfo = loadPublishInfo(bizTag);
                    if (originalPublishInfo == null) {
                        updateAndSetToNoPermission(emailConfigVO);
                        continue;
                    }
                    bizTag = originalPublishInfo.getTagId(); // 找到发布真正的biztag
                    try {
                        // A no-permission failure only marks the config; source names are still
                        // resolved for it.
                        checkRightAndReturnIsAnonymous(originalPublishInfo);
                    } catch (PublishNoPermissionException e) {
                        updateAndSetToNoPermission(emailConfigVO);
                    }
                }

                String sourceName = PublishSourceDomainFactory.getPublishSourceName(qingContext, tx, dbExcuter, bizTag, emailConfigVO.getPublishSourceType());
                emailConfigVO.setPublishSourceName(sourceName);
                String sourGroupName = PublishSourceDomainFactory.getPublishSourceGroupName(qingContext, tx, dbExcuter, bizTag, emailConfigVO.getPublishSourceType());
                emailConfigVO.setPublishSourceGroupName(sourGroupName);

                // A blank name means the source could not be found, so the config is flagged both
                // as lacking permission and as source-not-found.
                if (StringUtils.isBlank(sourceName)) {
                    updateAndSetToNoPermission(emailConfigVO);
                    emailConfigVO.setSourceNameNotFound(true);
                }
            }
            return emailConfigList;
        } catch (SQLException e) {
            throw new EmailException(e);
        } catch (MismatchSourceTypeException e) {
            throw new EmailException(e);
        }
    }

    /**
     * 检查配置的预警规则是否仍存在于模型中，不存在时返回false。
     */
    public static boolean checkWarningRuleStatus(EmailConfig emailConfigVO, ModelBook currentModelBook) {
        // Defaults to valid: true is returned for a null config, an empty rule name, a null model
        // book, or any exception, which is logged. Otherwise the names of the first page's warning
        // rules are collected, and false is returned only when the configured name is not among
        // them.
        boolean warningRuleStatus = true;
        try {
            //没有预警规则 配置状态有效
            if (null == emailConfigVO || StringUtils.isEmpty(emailConfigVO.getWarningRuleName())) {
                return warningRuleStatus;
            }
            ModelBook modelBook = currentModelBook;
            //模型被移走时也返回有效
            if (null == modelBook) {
                return warningRuleStatus;
            }
            // Only the first page's model is consulted; a book with no pages throws here, ends in
            // the catch and keeps the result true.
            IQingModel model = (modelBook.getPages().get(0)).getModel();
            List<WarningRuleDefinition> warningRuleDefinitions = model.getWarningRuleDefinitions();
            List<String> warningRuleNames = new ArrayList<String>(10);
            if (CollectionUtils.isNotEmpty(warningRuleDefinitions)) {
                for (int i = 0; i < warningRuleDefinitions.size(); i++) {
                    warningRuleNames.add(warningRuleDefinitions.get(i).getName());
                }
            }
            if (StringUtils.isNotEmpty(emailConfigVO.getWarningRuleName()) && !warningRuleNames.contains(emailConfigVO.getWarningRuleName())) {
                warningRuleStatus = false;
            }
        } catch (Exception e) {
            LogUtil.error("execute failed when checkWarningRuleInvalid", e);
        }
        return warningRuleStatus;
    }

    /**
     * 获取每条推送记录对应的文件大小，然后求总和
     * @param emailSendLogList
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    private void setEachPushDetailFileSize(EmailConfig emailConfig, List<EmailSendLog> emailSendLogList) throws AbstractQingIntegratedException, SQLException {
        // Each size is expected as a number followed by a two-letter unit, in the form
        // loadPublishInfos writes; a string shorter than two characters would make substring
        // throw.
        if (emailSendLogList != null && emailSendLogList.size() > 0) {
            long sumFileSize = 0;
            for (int i = 0; i < emailSendLogList.size(); i++) {
                EmailSendLog emailSendLog = emailSendLogList.get(i);
                String fileSize = emailSendLog.getFileSize();//文件大小单位不统一，需按单位换算后相加
                // For example, 1.50MB splits into 1.50 and MB and adds 1.5 × 1024 × 1024 = 1572864
                // bytes; a unit other than MB or KB adds nothing. The compound += converts the
                // double product to long, which drops any fraction of a byte.
                double fileSizeVal = Double.parseDouble(fileSize.substring(0, fileSize.length() - 2));
                String fileSizeUnit = fileSize.substring(fileSize.length() - 2, fileSize.length());
                if ("MB".equals(fileSizeUnit)) {
                    sumFileSize += fileSizeVal * 1024 * 1024;
                } else if ("KB".equals(fileSizeUnit)) {
                    sumFileSize += fileSizeVal * 1024;
                }
                // The total is reformatted after every record, so the value left when the loop
                // ends reflects the full sum. Up to 1048576 bytes it is shown in KB, and above
                // that in MB, both with two decimals rounded half up: 512.00KB plus 1.50MB gives
                // 2097152 bytes and shows 2.00MB. A zero total shows as 0KB.
                if (sumFileSize <= (1024 * 1024)) {
                    BigDecimal bigDecimal = new BigDecimal(sumFileSize).divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP);
                    emailConfig.setTotalPushRecordSize(sumFileSize == 0 ? sumFileSize + "KB" : bigDecimal + "KB");
                } else {
                    BigDecimal bigDecimal = new BigDecimal(sumFileSize).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
                    emailConfig.setTotalPushRecordSize(bigDecimal + "MB");
                }
            }
        } else {
            // A null or empty record list yields 0KB.
            emailConfig.setTotalPushRecordSize("0KB");
        }
    }

    /**
     * Calls closeSchedule and clears the switch only when the switch is on, then marks the object
     * as lacking permission; the flags land on the caller's list entry.
     */
    private void updateAndSetToNoPermission(EmailConfig emailConfigVO) throws AbstractQingIntegratedException, SQLException, EmailException {
        try {
            if (emailConfigVO.getScheduleSwitch()) {
                closeSchedule(emailConfigVO.getId());
                emailConfigVO.setScheduleSwitch(false);// 没权限，需要强制关闭定时器开关
            }
            emailConfigVO.setHasPermission(false);
        } catch (ScheduleEngineException e) {
            throw new EmailException(e);
        }
    }

    /**
     * 查找指定配置的推送记录并设置文件大小
     * @param configId 配置ID
     * @return
     * @throws AbstractQingIntegratedException
     * @throws EmailException
     */
    public List<EmailSendLog> loadPublishInfos(String configId) throws AbstractQingIntegratedException, EmailException {
        // Sizes are looked up by publish id in one map loaded for the whole config. A record
        // without a publish id shows 0KB, and a publish id missing from the map counts as 0 bytes
        // and shows 0.00KB.
        try {
            List<EmailSendLog> emailSendLogList = getEmailConfigDao().loadPublishInfos(configId);
            //设置文件大小
            if (emailSendLogList != null && emailSendLogList.size() > 0) {
                Map<String, Long> fileSizeMap = getEmailConfigDao().loadQingFileSizeByConfigId(configId);
                for (int i = 0; i < emailSendLogList.size(); i++) {
                    EmailSendLog emailSendLog = emailSendLogList.get(i);
                    if (emailSendLog.getPublishId() != null && !emailSendLog.getPublishId().isEmpty()) {
                        Long fileSize = fileSizeMap.get(emailSendLog.getPublishId()) == null ? 0 : fileSizeMap.get(emailSendLog.getPublishId());
                        // For example, 2048 bytes becomes 2.00KB, while 3145728 bytes exceeds the
                        // 1048576 threshold and becomes 3.00MB.
                        if (fileSize <= (1024 * 1024)) {
                            BigDecimal bigDecimal = new BigDecimal(fileSize).divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP);
                            emailSendLog.setFileSize((bigDecimal == null ? 0 : bigDecimal) + "KB");
                        } else {
                            BigDecimal bigDecimal = new BigDecimal(fileSize).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
                            emailSendLog.setFileSize(bigDecimal + "MB");
                        }
                    } else {
                        emailSendLog.setFileSize("0KB");
                    }
                }
            }
            return emailSendLogList;
        } catch (SQLException e) {
            throw new EmailException(e);
        }
    }


    /**
     * Deletes the given push records in one transaction, then writes one DELETE log per record.
     * Record rows go in one batch, failed sends (status 0) also lose their timing-push exception
     * log, and every non-blank publish id has its publish info removed.
     */
    public void deleteEmailPublishInfoById(List<EmailSendLog> emailSendLogList ) throws PublishException, AbstractQingIntegratedException, SQLException {
        try {
            tx.beginRequired();
            List<String> emailSendLogIdList = new ArrayList<String>(emailSendLogList.size());
            List<String> publishIdList = new ArrayList<String>(emailSendLogList.size());
            List<String> emailSendFailIdList = new ArrayList<String>(emailSendLogList.size());

            for (int i = 0; i < emailSendLogList.size(); i++) {
                String id = emailSendLogList.get(i).getId();
                emailSendLogIdList.add(id);
                String publishId = emailSendLogList.get(i).getPublishId();
                if (StringUtils.isNotBlank(publishId)) {
                    publishIdList.add(publishId);
                }
                if (emailSendLogList.get(i).getSendEmailsStatus() == 0) {//发送失败的记录需同时删除对应的异常日志
                    emailSendFailIdList.add(id);
                }
            }
            if (emailSendLogIdList.size() > 0) {
                getEmailConfigDao().deleteSendEmailsLogById(emailSendLogIdList);
            }

            if (emailSendFailIdList.size() > 0) {
                for (String emailSendFailId : emailSendFailIdList) {
                    getExceptionLogDao().delete(emailSendFailId,ExceptionLogBizTypeEnum.EMAIL_TIMING_PUSH);
                }
            }
            //删除关联的发布信息
            if (publishIdList.size() > 0) {
                for (String publishId : publishIdList) {
                    this.deletePublishInfoNoTx(publishId);
                }
            }

        } catch (SQLException e) {
            tx.markRollback();
            throw new EmailException(e);
        }catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw new EmailException(e);
        } finally {
            tx.end();
        }
        // Logging runs after tx.end(), so a NotFoundEmailConfigException raised by addLog for a
        // record whose config no longer exists does not undo the deletions above.
        addLog(emailSendLogList);
    }

    /**
     * Looks up each record's config to name it in the log, with the parameters in the order record
     * name, then config name. The first record whose config is missing stops the loop with
     * NotFoundEmailConfigException and leaves the later records unlogged.
     */
    public void addLog(List<EmailSendLog> emailSendLogList) throws NotFoundEmailConfigException, AbstractQingIntegratedException, SQLException {
        for (int i = 0; i < emailSendLogList.size(); i++) {
            EmailSendLog emailSendLog = emailSendLogList.get(i);
            EmailConfig emailConfig = getEmailConfigDao().getEmailConfigById(emailSendLog.getConfigId());
            if (emailConfig == null) {
                throw new NotFoundEmailConfigException();
            }
            List<String> params = new ArrayList<String>(2);
            params.add(emailSendLog.getName());
            params.add(emailConfig.getNameRule().getName());
            PublishOpLog emailPushLogDir = PublishOpLog.EMAIL_PUSH_LOG_DIR;
            emailPushLogDir.setLogScene(PublishOpLogScene.EMAIL_PUSH_LOG);
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, emailPushLogDir, params));
        }
    }

    /**
     * Updates a config in one transaction. Warning-rule validity is recomputed from the stored
     * push schema before saving, and the old row is read before the update so its name can be
     * compared for the log. Permission rows are replaced by a delete followed by a reinsert.
     * adjustScheduleRelate runs with isUpdate true, so an existing job is removed before a new one
     * is saved.
     */
    public void updateEmailConfig(EmailConfig emailConfig, String publishedRuntimeUrl) throws AbstractQingException, XmlParsingException {
        EmailConfig oldEmailConfig = null;
        try {
            tx.beginRequired();
            // The source type's toString goes through PublishSourceEnum.valueOf inside
            // loadEmailPushSchema; a source without a schema-backed domain yields null, and the
            // rule status then stays true.
            ModelBook modelBook = loadEmailPushSchema(emailConfig.getId(), emailConfig.getPublishSourceType().toString());
            boolean warningRuleStatus = checkWarningRuleStatus(emailConfig, modelBook);
            emailConfig.setWarningRuleStatus(warningRuleStatus);
            oldEmailConfig = getEmailConfigDao().getEmailConfigById(emailConfig.getId());
            getEmailConfigDao().update(emailConfig);
            //规则:通过删除原有数据,重新生成记录
            getEmailConfigDao().deleteUserSetPermissionInfo(emailConfig);//删除表中原有数据
            //若有,则插入数据
            if (emailConfig.getNoOperValueMap() != null && emailConfig.getNoOperValueMap().size() > 0) {//插入不可操作权限信息到数据库中
                getEmailConfigDao().insertUserSetPermissionInfo(emailConfig);
            }
            adjustScheduleRelate(emailConfig, publishedRuntimeUrl, true);
        } catch (ScheduleEngineException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (ScheduleModelParseException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (IOException e) {
            tx.markRollback();
            throw new EmailException(e);
        } catch (SQLException e) {
            tx.markRollback();
            throw new EmailException(e);
        }  catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishNoPermissionException e) {
            tx.markRollback();
            throw e;
        } catch (PublishSourcePublishNotExistException e) {
            tx.markRollback();
            throw e;
        } catch (AbstractQingException e) {
            tx.markRollback();
            throw e;
        } catch (XmlParsingException e) {
            tx.markRollback();
            throw e;
        }  finally {
            tx.end();
        }

        // The log parameters depend on whether the config was renamed: old name then new name with
        // RENAME_PARAM when the names differ, otherwise just the name with INFO_PARAM. No log is
        // written when no config existed before the update.
        if (oldEmailConfig != null) {
            List<String> params = new ArrayList<String>(2);
            PublishOpLog emptyDir = PublishOpLog.EMPTY_DIR;
            emptyDir.setLogScene(PublishOpLogScene.EMAIL_PUSH_CONFIG);
            if (!oldEmailConfig.getNameRule().getName().equals(emailConfig.getNameRule().getName())) {
                emptyDir.setParamsDesc(PublishOpLogParam.RENAME_PARAM);
                params.add(oldEmailConfig.getNameRule().getName());
                params.add(emailConfig.getNameRule().getName());
            } else {
                emptyDir.setParamsDesc(PublishOpLogParam.INFO_PARAM);
                params.add(emailConfig.getNameRule().getName());
            }
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, emptyDir, params));
        }
    }

    /**
     * Applies only to sources whose domain is an AbstractQingModelSchemaConfigSourceDomain; for
     * any other source nothing is updated or logged. An unknown publishSource name makes
     * PublishSourceEnum.valueOf throw IllegalArgumentException.
     */
    public void updateEmailPushSchema(String configId, String publishSource, String jsonModel) throws MismatchSourceTypeException, AbstractQingIntegratedException, SQLException, NotFoundEmailConfigException, ScheduleEngineException {
        IEmailConfigSourceDomain emailConfigSourceDomain = getSourceDomain(PublishSourceEnum.valueOf(publishSource));
        if (emailConfigSourceDomain instanceof AbstractQingModelSchemaConfigSourceDomain){
            ((AbstractQingModelSchemaConfigSourceDomain) emailConfigSourceDomain).updateSchema(configId, jsonModel, scheduleEngine);
            // Any exception while reading the config or writing the log is caught and dropped, so
            // it never fails the schema update already made above.
            try {
                EmailConfig emailConfig = getEmailConfigDao().getEmailConfigById(configId);
                if (emailConfig != null) {
                    List<String> params = new ArrayList<String>(1);
                    params.add(emailConfig.getNameRule().getName());
                    PublishOpLog emptyDir = PublishOpLog.EMPTY_DIR;
                    emptyDir.setLogScene(PublishOpLogScene.EMAIL_PUSH_CONFIG);
                    emptyDir.setParamsDesc(PublishOpLogParam.PUSH_SCHEMA_PARAM);
                    OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, emptyDir, params));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when the source has no schema-backed domain; updateEmailConfig depends on
     * checkWarningRuleStatus treating null as valid.
     */
    public ModelBook loadEmailPushSchema(String configId, String publishSource) throws SQLException, AbstractQingException, XmlParsingException, IOException {
        IEmailConfigSourceDomain emailConfigSourceDomain = getSourceDomain(PublishSourceEnum.valueOf(publishSource));
        if (emailConfigSourceDomain instanceof  AbstractQingModelSchemaConfigSourceDomain) {
            return ((AbstractQingModelSchemaConfigSourceDomain) emailConfigSourceDomain).loadSchema(configId);
        }
        return null;
    }

    /**
     * Tags that do not denote a publish pass unchecked. A publish tag whose record is missing
     * throws PublishSourcePublishNotExistException; otherwise checkRightAndReturnIsAnonymous may
     * throw PublishNoPermissionException.
     */
    private void checkPermission(String bizTag) throws AbstractQingIntegratedException, SQLException, PublishNoPermissionException, PublishSourcePublishNotExistException {
        if (PublishUtil.isPublish(bizTag)) {
            PublishPO originalPublishInfo = loadPublishInfo(bizTag);
            if (originalPublishInfo == null) {
                throw new PublishSourcePublishNotExistException();
            }
            checkRightAndReturnIsAnonymous(originalPublishInfo);
        }
    }

    /**
     * Persists the switch first, then aligns the schedule engine in the same transaction. Turning
     * the switch on reloads the config, so the stored switch value is used, and rebuilds its job;
     * turning it off deletes the job keyed by the config id.
     */
    public void updateScheduleState(boolean scheduleSwitch, String configId, String publishedRuntimeUrl) throws AbstractQingIntegratedException, EmailUpdateScheduleSwitchException, PublishNoPermissionException, PublishSourcePublishNotExistException {
        try {
            tx.beginRequired();

            // 更新开关状态
            getEmailConfigDao().updateScheduleSwitch(configId, scheduleSwitch);
            if (scheduleSwitch) {
                EmailConfig emailConfig = getEmailConfigDao().getEmailConfigById(configId);
                adjustScheduleRelate(emailConfig, publishedRuntimeUrl, true);
            } else {
                scheduleEngine.deleteJob(qingContext, null, configId);
            }
        } catch (SQLException e) {
            tx.markRollback();
            throw new EmailUpdateScheduleSwitchException(e);
        } catch (ScheduleEngineException e) {
            tx.markRollback();
            throw new EmailUpdateScheduleSwitchException(e);
        } catch (ScheduleModelParseException e) {
            tx.markRollback();
            throw new EmailUpdateScheduleSwitchException(e);
        }  catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishNoPermissionException e) {
            tx.markRollback();
            throw e;
        } catch (PublishSourcePublishNotExistException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * True only when the config exists and its user id equals the current user's id; a missing
     * config gives false.
     */
    public boolean isMyOwnConfig(String configId) throws AbstractQingIntegratedException, SQLException {
        boolean myOwnConfig = false;
        String userId = qingContext.getUserId();
        EmailConfig emailConfig = getEmailConfigDao().getEmailConfigById(configId);
        if (emailConfig != null && userId.equals(emailConfig.getUserId())) {
            myOwnConfig = true;
        }
        return myOwnConfig;
    }

    /**
     * Shared by save, update and updateScheduleState. With isUpdate true and the switch on, the
     * existing job for this config id is deleted first. A new job is then saved only when the
     * switch is on and the schedule has a period, after checkPermission confirms the publish
     * source is still accessible. With the switch off, nothing is deleted here.
     */
    private void adjustScheduleRelate(EmailConfig emailConfig, String publishedRuntimeUrl, boolean isUpdate) throws AbstractQingIntegratedException, ScheduleEngineException, ScheduleModelParseException, PublishNoPermissionException, SQLException, PublishSourcePublishNotExistException {
        // 更新时如果开关开着，先删除原有定时任务
        if (emailConfig.getScheduleSwitch() && isUpdate) {
            scheduleEngine.deleteJob(qingContext, null, emailConfig.getId());
        }
        Schedule schedule = emailConfig.getSchedule();
        if (emailConfig.getScheduleSwitch() && schedule != null && schedule.getPeriod() != null) {
            checkPermission(emailConfig.getTagId());
            // JobType names the job kind, pkId and sourceId both carry the config id, sourceName
            // carries the config name, and publishedRuntimeUrl is passed through from the caller.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("JobType", "emailPublishExecute");
            params.put("pkId", emailConfig.getId());
            params.put("sourceName", emailConfig.getNameRule().getName());
            params.put("sourceId", emailConfig.getId());
            params.put("publishedRuntimeUrl", publishedRuntimeUrl);
            AbstractJobParam jobParams = scheduleEngine.createJobParam(params);

            // The job is owned by the current user, org and tenant taken from the context, and is
            // named after the config.
            scheduleEngine.saveJob(qingContext.getUserId(),
                    qingContext.getSystemVarStringValue(SystemVarType.ORG_ID),
                    qingContext.getTenantId(), emailConfig.getNameRule().getName(), schedule,
                    jobParams);
        }
    }

    public List<EmailConfig> loadEmailConfigsByBizId(String bizId, String userId) throws AbstractQingIntegratedException,
            SQLException {
        return getEmailConfigDao().loadEmailConfigsByBizId(bizId, userId);
    }

    /**
     * 加载邮件推送存储配置
     * @param userId
     * @param pushTargetType 邮件推送类型
     * @return PushRecordConfig 返回配置信息
     */
    public PushRecordConfig loadPushRecordConfigInfo(final String userId, final int pushTargetType) throws AbstractQingIntegratedException, SQLException{
        return getEmailConfigDao().loadPushRecordConfigInfo(userId, pushTargetType);
    }


    /**
     * Saves a user's retention strategy, prunes records beyond it and arranges timed pruning. With
     * an existing row, the all strategy deletes that row and any other strategy updates it;
     * without one, a new id is created and the row is inserted.
     */
    public void saveEmailPushRecordConfig(final PushRecordConfig emailPushRecordConfig) throws SQLException, AbstractQingIntegratedException, PublishException {

        try {
            tx.beginRequired();
            PushRecordConfig existEmailStorageSetVO = getEmailConfigDao().loadPushRecordConfigInfo(emailPushRecordConfig.getUserId(), emailPushRecordConfig.getPushTargetType());
            if (existEmailStorageSetVO != null) {
                if (PushRecordSavingStrategy.all.toString().equals(emailPushRecordConfig.getStrategy())) {
                    //全部时，表中记录全部删除，不进行保存
                    getEmailConfigDao().deleteEmailPushRecordConfig(emailPushRecordConfig);
                } else {
                    getEmailConfigDao().updateEmailPushRecordConfig(emailPushRecordConfig);
                }
            } else {
                emailPushRecordConfig.setId(getEmailConfigDao().createEmailPushRecordPKId());
                getEmailConfigDao().saveEmailPushRecordConfig(emailPushRecordConfig);
            }
            //删除超出保存策略的推送记录
            deletePushRecordByConfigInfo(emailPushRecordConfig, null);
            // For the time strategy, any previous task is cancelled without interrupt and replaced
            // by one that prunes every DELAY_SUBMIT_TIME days. For other strategies, the stored
            // task is cancelled with interrupt, and the field keeps the cancelled future.
            if (PushRecordSavingStrategy.time.toString().equals(emailPushRecordConfig.getStrategy())) {
                //调用定时线程池定期执行删除任务
                if (scheduleWithFixedDelay != null) {
                    scheduleWithFixedDelay.cancel(false);
                }
                scheduleWithFixedDelay = ThreadPoolManage.scheduleAtFixRate(new TimedClearUpTaskRunner(emailPushRecordConfig), DELAY_SUBMIT_TIME,
                        DELAY_SUBMIT_TIME, TimeUnit.DAYS);
            } else {
                //不是"时间"选项,则将线程池中任务取消
                if (scheduleWithFixedDelay != null) {
                    scheduleWithFixedDelay.cancel(true);
                }
            }
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }


    /**
     * Repeating prune task for the time strategy. It holds the rule it was created with and uses
     * the enclosing instance's transaction manager. Each run opens its own transaction and prunes
     * across all configs; a caught failure only marks rollback and is not rethrown.
     */
    private class TimedClearUpTaskRunner implements Runnable {
        private PushRecordConfig emailPushRecordConfig;

        public TimedClearUpTaskRunner(PushRecordConfig emailPushRecordConfig) {
            this.emailPushRecordConfig = emailPushRecordConfig;
        }

        public void run() {
            try {
                tx.beginRequired();
                //删除超出保存策略的推送记录
                deletePushRecordByConfigInfo(emailPushRecordConfig, null);
            } catch (AbstractQingIntegratedException e) {
                tx.markRollback();
            } catch (SQLException e) {
                tx.markRollback();
            } catch (PublishException e) {
                tx.markRollback();
            } finally {
                tx.end();
            }

        }
    }

    /**
     * Collects the records outside the retention rule and deletes them. A null configId covers all
     * configs from loadEmailConfigs; otherwise only the given config for the rule's user is
     * checked. The all strategy matches neither branch, so nothing is deleted for it.
     */
    public void deletePushRecordByConfigInfo(final PushRecordConfig emailPushRecordConfig, String configId) throws AbstractQingIntegratedException, SQLException, PublishException {
        List<EmailConfig> emailConfigList = configId == null ? getEmailConfigDao().loadEmailConfigs() : getEmailConfigDao().loadEmailConfigsByConfigId(configId, emailPushRecordConfig.getUserId());
        List<EmailSendLog> delEmailSendLogList = new ArrayList<EmailSendLog>(20);
        if (PushRecordSavingStrategy.time.toString().equals(emailPushRecordConfig.getStrategy())) {
            // The time value has the form count,unitIndex, and the cutoff is now minus count of
            // the calendar field the unit maps to; for example, 3 with a unit mapping to
            // Calendar.MONTH puts it three months back. A value without a comma throws at
            // values[1].
            String setValue = emailPushRecordConfig.getValue();
            String[] values = setValue.split(",");
            int value = Integer.parseInt(values[0]);
            int timeUnitIndex = Integer.parseInt(values[1]);
            Calendar calendar = Calendar.getInstance();
            com.dornemex.bos.qing.publish.model.TimeUnit timeUnit = com.dornemex.bos.qing.publish.model.TimeUnit.findTimeUnitByIndex(timeUnitIndex);
            calendar.add(timeUnit.getCalendarIndex(), -value);
            for (EmailConfig emailConfig : emailConfigList) {
                List<EmailSendLog> recordNotInSpecifiedTimeList = getEmailConfigDao().loadPushRecordNotInSpecifiedTime(emailConfig.getId(),
                        calendar.getTime());
                //将要删除的推送记录放到delEmailSendLogList
                delEmailSendLogList.addAll(recordNotInSpecifiedTimeList);
            }
        } else if (PushRecordSavingStrategy.number.toString().equals(emailPushRecordConfig.getStrategy())) {
            for (EmailConfig emailConfig : emailConfigList) {
                // The boundary is a creation time found by findBoundaryDateByPushRecordInfo; null
                // means the config is within its limit, and it is skipped.
                Long boundaryDate = findBoundaryDateByPushRecordInfo(emailPushRecordConfig, emailConfig);
                if (boundaryDate != null) {
                    Date date = new Date(boundaryDate);
                    List<EmailSendLog> recordNotNumList = getEmailConfigDao().loadPublishInfoByMonthLimit(emailConfig.getId(), date);
                    delEmailSendLogList.addAll(recordNotNumList);
                }
            }
        }
        // Deletion goes through deleteEmailPublishInfoById, which opens its own beginRequired/end
        // pair and writes a DELETE log for each record.
        if (delEmailSendLogList.size() > 0) {
            deleteEmailPublishInfoById(delEmailSendLogList);
        }
    }

    /**
     * Finds the creation time of the last record to keep under the number strategy, where the
     * value is a plain integer count. When the config has no more records than that count, null is
     * returned. Otherwise it walks back one month at a time, queries each window for up to the
     * remaining count, and stops once enough records are collected.
     */
    public Long findBoundaryDateByPushRecordInfo(PushRecordConfig emailPushRecordConfig, EmailConfig emailConfig) throws AbstractQingIntegratedException, SQLException {
        List<EmailSendLog> emailSendLogList = new ArrayList<EmailSendLog>(20);
        Integer pushRecordCount = getEmailConfigDao().loadPublishInfoCount(emailConfig.getId());
        int setValue = Integer.parseInt(emailPushRecordConfig.getValue());
        if (setValue < pushRecordCount) {//只有当推送记录数大于设置的保存条数才进行删除操作
            // subTime holds the window bounds: index 0 is the later date and index 1 the earlier
            // one, and removing index 0 after each query slides the window back by one month.
            List<Date> subTime = new ArrayList<Date>(2);

            Calendar calendar = Calendar.getInstance();
            subTime.add(calendar.getTime());

            while (setValue > 0) {
                calendar.add(Calendar.MONTH, -1);
                subTime.add(calendar.getTime());
                List<EmailSendLog> emailSendLogs = getEmailConfigDao().selectPublishInfoByMonthLimit(emailConfig.getId(), subTime, setValue);
                emailSendLogList.addAll(emailSendLogs);
                // For example, keeping 5 with 8 records: the latest month yields 3, leaving 2; the
                // month before yields 2, leaving 0; the fifth collected record's creation time is
                // returned. A month with no records leaves the count unchanged, and the loop keeps
                // going back.
                setValue -= emailSendLogs.size();
                subTime.remove(0);
            }
        }
        if (emailSendLogList.size() > 0) {
            return emailSendLogList.get(emailSendLogList.size() - 1).getCreateTime();
        }
        return null;
    }

    public String loadEmailPushTagIdByBizTag(String biztag) throws AbstractQingIntegratedException, SQLException {
        return getEmailConfigDao().loadEmailPushTagIdByBizTag(biztag);
    }


    /**
     * 获取模型/图表不可操作权限信息
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public PublishOperModelVO loadParentPublishPermissionInfo(String biztag) throws AbstractQingIntegratedException, SQLException {
        // Sums noOperAuthValue per permission type over the publish's rows, so rows of one type
        // with values 1 and 4 give 5. With no rows, the returned object has no map set.
        List<PublishOperPermissionsPO> publishOperPermissionsPOList = getPublishOperPermissionsDao().loadPubOperByPubId(biztag);
        PublishOperModelVO publishOperModelVO = new PublishOperModelVO();
        Map<String, Integer> parentPermissionInfo = new HashMap<String, Integer>(publishOperPermissionsPOList.size());
        if (publishOperPermissionsPOList.size() > 0) {
            for (PublishOperPermissionsPO publishOperPermissionsPO : publishOperPermissionsPOList) {
                String type = publishOperPermissionsPO.getType();
                Integer noOperAuthValue = publishOperPermissionsPO.getNoOperAuthValue();
                if (parentPermissionInfo.containsKey(type)) {
                    Integer noOperValue = parentPermissionInfo.get(type);
                    parentPermissionInfo.put(type, noOperValue + noOperAuthValue);
                } else {
                    parentPermissionInfo.put(type, noOperAuthValue);
                }
            }
            publishOperModelVO.setNoOperValueMap(parentPermissionInfo);
        }
        return publishOperModelVO;
    }

    /**
     * 获取个人空间 定时推送服务页面查询结果（包含分页和搜索）
     * @param searchText
     * @param filterType
     * @param targetPage
     * @param pageSize
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws MismatchSourceTypeException
     */
    public Map<String, Object> loadEmailConfigInfos(final String searchText, final String filterType, Integer targetPage, Integer pageSize) throws AbstractQingIntegratedException, SQLException, MismatchSourceTypeException {
        // Paged only when both targetPage and pageSize are given. Otherwise all configs matching
        // the filter are returned under data, without totals, source names or user names.
        Map<String, Object> map = new HashMap<String, Object>();
        List<EmailConfig> emailConfigs = null;
        Integer totalRow = null;
        if (targetPage != null && pageSize != null) {//分页
            if (StringUtils.isNotEmpty(searchText)) {
                // With search text, all matches are loaded and paged in memory. For example, 23
                // matches with page 3 and size 10 give indices 20 to 23, so three configs; page 5
                // clamps both indices to 23 and yields an empty page. The result is a subList view
                // of the loaded list.
                List<EmailConfig> allEmailConfig = getEmailConfigDao().loadAllEmailConfigInfosByFilter(searchText, filterType);
                if (allEmailConfig != null && allEmailConfig.size() > 0) {
                    totalRow = allEmailConfig.size();
                    Integer fromIndex = Math.min(totalRow, (targetPage - 1) * pageSize);
                    Integer endIndex = Math.min(totalRow, targetPage * pageSize);
                    emailConfigs = allEmailConfig.subList(fromIndex, endIndex);
                } else {
                    totalRow = 0;
                }
            } else {//不带搜索的情况
                Integer count = getEmailConfigDao().getEmailConfigCount(filterType);
                totalRow = count;
                // Without a search text, the offset and the page size come from the corrected
                // request data.
                PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
                // totalRow reports the raw count, while the offset uses the corrected page and
                // size; the currentPage and pageSize put into the map below are the requested
                // values.
                if (requestData.getTotalRow() > 0) {
                    Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
                    emailConfigs = getEmailConfigDao().loadEmailConfigInfos(filterType, offset, requestData.getPageSize());
                }
            }

            if (emailConfigs != null && emailConfigs.size() > 0) {
                Set<Long> userIds = new HashSet<Long>(emailConfigs.size());//User去重，获取用户名称
                for (EmailConfig emailConfig : emailConfigs) {
                    String bizTag = emailConfig.getTagId();
                    // User ids must parse as Long, and the set collapses duplicates so each user
                    // is resolved once.
                    userIds.add(Long.valueOf(emailConfig.getUserId()));
                    if (PublishUtil.isPublish(bizTag)) {
                        PublishPO originalPublishInfo = loadPublishInfo(bizTag);
                        if (originalPublishInfo == null) {
                            //发布找不到时跳过
                            continue;
                        }
                        bizTag = originalPublishInfo.getTagId(); // 找到发布真正的biztag
                    }
                    String sourceName = PublishSourceDomainFactory.getPublishSourceName(qingContext, tx, dbExcuter, bizTag, emailConfig.getPublishSourceType());
                    emailConfig.setPublishSourceName(sourceName);
                    String sourGroupName = PublishSourceDomainFactory.getPublishSourceGroupName(qingContext, tx, dbExcuter, bizTag, emailConfig.getPublishSourceType());
                    emailConfig.setPublishSourceGroupName(sourGroupName);
                }
                // Names are looked up by the config's user id string and shown as name(username);
                // a user absent from the result leaves userName unset.
                Map<String, Map<String, Object>> userAndNameMap = IntegratedHelper.getUserAndName(new ArrayList<Long>(userIds));
                for (EmailConfig emailConfig : emailConfigs) {
                    Map<String, Object> UserNameMap = userAndNameMap.get(emailConfig.getUserId());
                    if (UserNameMap != null) {
                        emailConfig.setUserName(UserNameMap.get("name") + "(" + UserNameMap.get("username") + ")");
                    }
                }
            }
            map.put("totalRow", totalRow);
            map.put("currentPage", targetPage);
            map.put("pageSize", pageSize);
        } else {//获取所有配置信息
            emailConfigs = getEmailConfigDao().loadAllEmailConfigInfosByFilter(searchText, filterType);
        }
        map.put("data", emailConfigs);
        return map;
    }


    /**
     * Counts by loading the full filtered list; a null list counts as 0.
     */
    public Integer getEmailPushConfigCount(String searchText, String filterType) throws AbstractQingIntegratedException, SQLException {
        List<EmailConfig> emailConfigs = getEmailConfigDao().loadAllEmailConfigInfosByFilter(searchText, filterType);
        if (emailConfigs == null) {
            return 0;
        }
        return emailConfigs.size();
    }
}
