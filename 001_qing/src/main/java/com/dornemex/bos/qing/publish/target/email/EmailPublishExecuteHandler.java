/*
 * Runs one email push job. It loads the config named by the job's sourceId, builds the subject
 * from the config's name rule and serial number, and saves a new publish under a fresh id. It then
 * mails the receivers a link to that publish. Once the config is found, every run writes one send
 * log row with status 1 or 0. On failure it also stores an exception log tied to that row and
 * rethrows the failure to the scheduler. The mail is not sent when saving the publish fails.
 */
package com.dornemex.bos.qing.publish.target.email;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.exceptionlog.domain.ExceptionLogDomain;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLog;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLogBizTypeEnum;
import com.dornemex.bos.qing.publish.target.email.domain.EmailConfigScheduleExecuteDomain;
import com.dornemex.bos.qing.publish.target.email.domain.EmailSenderManageDomain;
import com.dornemex.bos.qing.publish.target.email.exception.NotFoundEmailConfigException;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.model.SendEmailBO;
import com.dornemex.bos.qing.publish.target.email.sender.EmailSenderFactory;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.IJobHandler;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.util.Map;
import java.util.UUID;

/**
 * Runs an "emailPublishExecute" job: publishes the config's content under the subject its name
 * rule gives, mails the receivers a link to it, and logs the send (a failed one with its
 * exception log) under the push-record keeping rule.
 */
public class EmailPublishExecuteHandler implements IJobHandler {

    private IDBExcuter dbExcuter;

    private ITransactionManagement tx;

    private IScheduleEngine scheduleEngine;

    /**
     * The three collaborators are handed to each domain the job creates; the handler keeps no
     * other state between runs.
     */
    public EmailPublishExecuteHandler(IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }

    public void execute(QingContext qingContext, Map<String, Object> params) throws Exception {
        // The job's sourceId is the email config id; a missing key gives null, which is passed on
        // to the lookup.
        String configId = (String) params.get("sourceId");
        EmailConfigScheduleExecuteDomain domain = new EmailConfigScheduleExecuteDomain(qingContext, tx, dbExcuter, scheduleEngine);
        EmailConfig emailConfig = domain.getEmailConfigById(configId);
        // A missing config throws before any send log exists, so such a run leaves no log row.
        if (emailConfig == null) {
            throw new NotFoundEmailConfigException();
        }
        String subject = domain.getSubjectName(emailConfig.getNameRule(), configId, emailConfig.getSerialNum());
        // A fresh id per run, so each send leaves its own publish.
        String publishId = PublishUtil.getPublishId(UUID.randomUUID().toString());
        Exception failure = null;
        try {
            // The publish must exist before mailing, because the link in the mail carries this
            // publishId.
            domain.savePublishInfo(publishId, emailConfig, emailConfig.getTagId(), subject);
        } catch (Exception e) {
            failure = e;
            // Blanked so that the send log does not point at a publish that was never saved.
            publishId = "";
        }
        // Only the first failure is kept: the send runs only after the publish was saved.
        if (failure == null) {
            try {
                send(qingContext, emailConfig, subject, publishId, (String) params.get("publishedRuntimeUrl"));
            } catch (Exception e) {
                failure = e;
            }
        }
        // Written on both paths, so each run that found its config leaves exactly one log row;
        // status 1 means success and 0 failure. The returned id links the exception log below to
        // this row.
        String logId = domain.insertSendEmailsLog(configId, publishId, subject, failure == null ? 1 : 0);
        if (failure != null) {
            ExceptionLog exceptionLog = new ExceptionLog();
            exceptionLog.bindException(failure);
            exceptionLog.setBizId(logId);
            exceptionLog.setBizTypeEnum(ExceptionLogBizTypeEnum.EMAIL_TIMING_PUSH);
            new ExceptionLogDomain(tx, dbExcuter).insert(exceptionLog);
            // The failure is rethrown only after both logs are written. An exception from either
            // log write propagates in place of the stored failure.
            throw failure;
        }
    }

    /**
     * Mails the receivers through the config's sender; the body links to the publish.
     */
    private void send(QingContext qingContext, EmailConfig emailConfig, String subject, String publishId, String publishedRuntimeUrl)
            throws Exception {
        // The sender is looked up by the config's sender id together with the config owner's user
        // id.
        EmailSenderVO sender = new EmailSenderManageDomain(qingContext, tx, dbExcuter).getEmailSenderById(emailConfig.getSenderId(),
                emailConfig.getUserId());
        if (sender == null) {
            throw new IllegalStateException("the email push's sender " + emailConfig.getSenderId() + " does not exist");
        }
        SendEmailBO sendEmail = new SendEmailBO();
        sendEmail.setSenderAccount(sender.getAccount());
        sendEmail.setSenderPwd(sender.getPwd());
        sendEmail.setSenderSmtpHost(sender.getSmtpHost());
        sendEmail.setSenderPort(sender.getPort());
        sendEmail.setSenderIsSSL(sender.isSSL());
        sendEmail.setSenderSendType(sender.getSendType());
        sendEmail.setSubject(subject);
        sendEmail.setReceivers(emailConfig.getReceivers());
        sendEmail.setContent(emailConfig.getContent());
        // Adds publishId as one more query parameter, using "&" when the URL already has a query.
        // For example, "run?x=1" becomes "run?x=1&publishId=P", and "run" becomes
        // "run?publishId=P".
        sendEmail.setRuntimeUrl(publishedRuntimeUrl + (publishedRuntimeUrl.contains("?") ? "&" : "?") + "publishId=" + publishId);
        // The factory picks the sending implementation from the sender's send type.
        EmailSenderFactory.getInstance(sender.getSendType()).sendEmails(sendEmail);
    }
}
