/*
 * Runs email pushes end to end against the test database, a GreenMail SMTP server and an Exchange
 * test server, both started once for the whole class. Each test stores a sender through saveSender
 * and builds a config through config and rule. It saves that config with EmailConfigManageDomain,
 * then either waits for the ScheduleEngine to fire the job or runs EmailPublishExecuteHandler
 * directly through runJob. The @Before method empties the push tables, seeds theme T1 in group G1
 * for user 1001 and makes a fresh QingContext current. The @After method clears that context and
 * releases the DBExcuter. Results are checked through received mails, send logs from
 * loadPublishInfos and raw row counts from count.
 */
package com.dornemex.bos.qing.publish.target.email;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.target.email.domain.EmailConfigManageDomain;
import com.dornemex.bos.qing.publish.target.email.domain.EmailConfigScheduleExecuteDomain;
import com.dornemex.bos.qing.publish.target.email.domain.EmailSenderManageDomain;
import com.dornemex.bos.qing.publish.target.email.exception.SendEmailsInvalidReceiversException;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.publish.target.email.model.EmailNameRule;
import com.dornemex.bos.qing.publish.target.email.model.EmailSendLog;
import com.dornemex.bos.qing.publish.target.email.model.EmailSendTypeEnum;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.util.RSAUtils;
import com.dornemex.bos.qing.schedule.ScheduleEngine;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.stubs.ExchangeServerStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Email pushes as Alice (1001): senders, push configs, the scheduled send over SMTP (GreenMail)
 * and Exchange (the stand-in), name rules, the keeping rule and the failed-recipient path.
 */
public class EmailPushTest {

    /**
     * Runtime URL given on every save and run; mail bodies are expected to link to it followed by
     * ?publishId=pub_ and the publish id.
     */
    private static final String URL = "http://qing.example/run";
    /**
     * Model book with one analytical page carrying a single warning rule named High, which
     * config() selects through setWarningRuleName.
     */
    private static final String BOOK = "{\"pages\":[{\"name\":\"p1\",\"model\":{\"type\":\"analytical\","
            + "\"warningRuleDefinitions\":[{\"name\":\"High\"}]}}]}";

    /**
     * Static and shared by every test, so received mail must be purged before each test and the
     * servers are stopped only once, in stopServers.
     */
    private static GreenMail greenMail;
    private static ExchangeServerStandIn exchange;

    private DBExcuter dbExcuter;
    private TransactionManagement tx;
    private ScheduleEngine engine;
    private QingContext context;

    @BeforeClass
    public static void servers() throws Exception {
        QingTestServer.get();
        // The dynamic port lets GreenMail take a free port; senders read it back through
        // getSmtp().getPort() instead of using a fixed number.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        // The account and password match what saveSender stores, so the SMTP login with the
        // decrypted password "secret" succeeds.
        greenMail.setUser("push@example.com", "push@example.com", "secret");
        // Port 0 lets the server pick a port; the tests read the real one through
        // exchange.getPort().
        exchange = new ExchangeServerStandIn(0);
        exchange.start();
    }

    @AfterClass
    public static void stopServers() {
        greenMail.stop();
        exchange.stop();
    }

    @Before
    public void rows() throws Exception {
        // Every table any test writes is emptied, so absolute counts such as
        // count("T_QING_SCHEDULE_JOB") start at zero and no job left by an earlier test can fire.
        clear("T_QING_PUB_EMAIL_CONF", "T_QING_PUB_EMAIL_SEND_LOG", "T_QING_PUB_EMAIL_SENDER", "T_QING_PUB_EMAIL_SCHEMA",
                "T_QING_PUBLISH", "T_QING_PUBLISH_PERMISSION", "T_QING_FILE_RESOURCE", "T_QING_EXCEPTION_LOG", "T_QING_OP_LOG",
                "T_QING_SCHEDULE_JOB", "T_QING_PUSH_RECORD_CONFIG", "T_QING_PUB_OPER_PERMISSIONS", "T_QING_THEME", "T_QING_THEME_GROUP",
                "T_QING_TP_DSB_CONTENT", "T_QING_TP_DSB_REF", "T_QING_PUB_DSB_CONTENT");
        // Needed because the GreenMail instance lives across tests; the SMTP test expects exactly
        // two received messages.
        greenMail.purgeEmailFromAllMailboxes();
        // The group and theme rows supply the source name "Orders" and group name "Sales" that the
        // config listings report.
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME) VALUES ('G1', 'Sales')");
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID) VALUES ('T1', 'Orders', '0', '1001', 'G1')");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        tx = new TransactionManagement(dbExcuter);
        engine = new ScheduleEngine(dbExcuter, 1000);
        context = new QingContext();
        context.setUserId("1001");
        // Passed to every domain and also made current; release() sets the current context back to
        // null so it does not carry over to the next test on this thread.
        QingContext.setCurrent(context);
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    @Test
    public void scheduledSmtpSendArrivesWithSubjectReceiversAndLink() throws Exception {
        String senderId = saveSender(EmailSendTypeEnum.smtp, greenMail.getSmtp().getPort());
        Schedule once = new Schedule();
        once.setPeriod(Schedule.Period.once);
        // A once schedule makes the save register a job that the engine runs shortly afterwards,
        // with no explicit runJob call; the two receivers are split on ';'.
        EmailConfig config = config(senderId, "ann@example.com;ben@example.com", rule(EmailNameRule.NameRuleType.serialNum), once);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);

        // Polls every 100 ms for at most 150 rounds (about 15 s) and stops early once both
        // messages are in.
        for (int i = 0; i < 150 && greenMail.getReceivedMessages().length < 2; i++) {
            Thread.sleep(100);
        }
        // GreenMail keeps one received copy per recipient, so two receivers give two messages,
        // while each message still lists both recipients.
        assertEquals("the start's engine runs the job", 2, greenMail.getReceivedMessages().length);
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        // The serialNum rule starts at 10, so the first send is named "Report-10".
        assertEquals("Report-10", mail.getSubject());
        assertEquals(2, mail.getAllRecipients().length);
        // html() digs the HTML part out of the nested multipart; the config content appears there
        // wrapped in a pre element.
        assertTrue(html(mail).contains("<pre>Weekly figures</pre>"));
        assertTrue(html(mail).contains("href='" + URL + "?publishId=pub_"));
        List<EmailSendLog> logs = waitForLogs(config.getId(), 1);
        assertEquals("Report-10", logs.get(0).getName());
        assertEquals(1, logs.get(0).getSendEmailsStatus());
        // The size text must look like "0.15KB": a zero, a dot, a non-zero digit, one more digit
        // and KB.
        assertTrue(logs.get(0).getFileSize().matches("0\\.[1-9]\\dKB"));
        // After one send the stored serial number is the value just used, 10.
        assertEquals(Long.valueOf(10), execute().getEmailConfigById(config.getId()).getSerialNum());
    }

    @Test
    public void scheduledDashboardPushSendsWithTheDashboardAsItsPublishSnapshot() throws Exception {
        Schedule once = new Schedule();
        once.setPeriod(Schedule.Period.once);
        EmailConfig config = config(saveSender(EmailSendTypeEnum.smtp, greenMail.getSmtp().getPort()), "ann@example.com",
                rule(EmailNameRule.NameRuleType.fixed), once);
        // A dashboard source uses tag D1 and no warning rule, unlike the subject configs built by
        // config().
        config.setTagId("D1");
        config.setPublishSourceType(PublishSourceEnum.dashboard);
        config.setWarningRuleName(null);
        // The saved JSON carries the dashboard XML and one reference of type subject pointing at
        // T1.
        manage().saveEmailConfig("D1", config, "{\"xml\":\"<Dashboard name='Sales'/>\",\"references\":[{\"uid\":\"w1\","
                + "\"refToId\":\"T1\",\"fullPath\":\"Sales/Orders\",\"refType\":\"subject\"}]}", URL, null, null);
        // Saving records that reference as a row with source type 6 whose source id is the config
        // id.
        assertEquals(1, count("T_QING_TP_DSB_REF WHERE FSOURCEID = '" + config.getId() + "' AND FSOURCETYPE = 6 AND FREFTOID = 'T1'"));

        // waitForLogs polls for up to 5 s, so by the time one log exists the mail has already been
        // sent.
        List<EmailSendLog> logs = waitForLogs(config.getId(), 1);
        assertEquals(1, greenMail.getReceivedMessages().length);
        // A fixed rule uses the name unchanged, "Report".
        assertEquals("Report", greenMail.getReceivedMessages()[0].getSubject());
        assertEquals(1, logs.get(0).getSendEmailsStatus());
        // FCONTENT is cast to VARBINARY and decoded as UTF-8 so that LIKE can look for the
        // dashboard name in the published snapshot.
        assertEquals(1, count("T_QING_PUB_DSB_CONTENT WHERE FPUBLISHID = '" + logs.get(0).getPublishId()
                + "' AND UTF8TOSTRING(CAST(FCONTENT AS VARBINARY(1000))) LIKE '%Sales%'"));

        // Deleting the config must remove the template content, the reference row and the
        // published content; the three counts are summed, so any leftover fails the test.
        manage().deleteEmailConfigById(config.getId());
        assertEquals(0, count("T_QING_TP_DSB_CONTENT") + count("T_QING_TP_DSB_REF") + count("T_QING_PUB_DSB_CONTENT"));
    }

    @Test
    public void refusedReceiverGetsNothingWhileTheValidOnesAreResentAndTheSendIsLoggedFailed() throws Exception {
        String senderId = saveSender(EmailSendTypeEnum.smtp, greenMail.getSmtp().getPort());
        // The receivers are split on a full-width comma, which must be accepted as a separator;
        // the quoted second address is the one expected to be refused. With no schedule, the job
        // runs only through runJob.
        EmailConfig config = config(senderId, "ann@example.com，\"a>b\"@example.com", rule(EmailNameRule.NameRuleType.fixed), null);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);
        try {
            // The run must throw SendEmailsInvalidReceiversException; fail() catches the case
            // where it returns normally.
            runJob(config.getId());
            fail();
        } catch (SendEmailsInvalidReceiversException e) {
            // expected
        }
        // Only the valid address receives the mail.
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals("ann@example.com", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
        List<EmailSendLog> logs = manage().loadPublishInfos(config.getId());
        // Status 0 marks the failed send, against 1 after the successful sends in the other tests.
        assertEquals(0, logs.get(0).getSendEmailsStatus());
        // The failure is recorded as an exception log keyed by the send log id with business type
        // EMAIL_TIMING_PUSH.
        assertEquals(1, count("T_QING_EXCEPTION_LOG WHERE FBIZID = '" + logs.get(0).getId() + "' AND FBIZTYPE = 'EMAIL_TIMING_PUSH'"));

        // Deleting the send logs must also remove their publish rows, file resources and exception
        // logs, which the four zero counts check.
        manage().deleteEmailPublishInfoById(logs);
        assertEquals(0, count("T_QING_PUB_EMAIL_SEND_LOG"));
        assertEquals(0, count("T_QING_EXCEPTION_LOG"));
        assertEquals(0, count("T_QING_PUBLISH"));
        assertEquals(0, count("T_QING_FILE_RESOURCE"));
        // The DELETE operation log names both the send log and its config, each quoted in Chinese
        // quotation marks.
        assertEquals(1, count("T_QING_OP_LOG WHERE FACTION = 'DELETE' AND FDESC = '“Report”（邮件定时推送配置“Report”）'"));
    }

    @Test
    public void exchangeSendAndConnectionTests() throws Exception {
        String senderId = saveSender(EmailSendTypeEnum.exchange, exchange.getPort());
        EmailConfig config = config(senderId, "ann@example.com,ben@example.com", rule(EmailNameRule.NameRuleType.fixed), null);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);
        // No schedule is set, so the Exchange send is run synchronously here and any error reaches
        // the test.
        runJob(config.getId());
        ExchangeServerStandIn.Mail mail = exchange.getMails().get(0);
        assertEquals("Report", mail.subject);
        assertEquals(2, mail.to.size());
        assertTrue(mail.body.contains(URL + "?publishId=pub_"));

        EmailSenderManageDomain senders = new EmailSenderManageDomain(context, tx, dbExcuter);
        EmailSenderVO sender = senders.getUserEmailSender();
        // The loaded sender carries the plain password; before each connectTest the test encrypts
        // it with the public key again, as saveSender does before saving.
        assertEquals("secret", sender.getPwd());
        sender.setPwd(RSAUtils.encryptByPublicKey("secret", EmailSenderVO.RSAPUBLICENCRYPT));
        senders.connectTest(sender);
        // The same sender is switched to SMTP on the GreenMail port to test the second transport.
        sender.setSendType(EmailSendTypeEnum.smtp);
        sender.setPort(greenMail.getSmtp().getPort());
        sender.setPwd(RSAUtils.encryptByPublicKey("secret", EmailSenderVO.RSAPUBLICENCRYPT));
        senders.connectTest(sender);
    }

    @Test
    public void nameRulesGiveFixedDatedAndSerialSubjects() throws Exception {
        // Port 25 is never contacted, because this test only builds subject names and sends
        // nothing.
        EmailConfig config = config(saveSender(EmailSendTypeEnum.smtp, 25), "ann@example.com", rule(EmailNameRule.NameRuleType.fixed), null);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);
        EmailConfigScheduleExecuteDomain domain = execute();
        assertEquals("Report", domain.getSubjectName(rule(EmailNameRule.NameRuleType.fixed), config.getId(), null));
        // A date rule appends a hyphen and today's date formatted with the rule's yyyyMMdd
        // pattern.
        assertEquals("Report-" + new SimpleDateFormat("yyyyMMdd").format(new Date()),
                domain.getSubjectName(rule(EmailNameRule.NameRuleType.date), config.getId(), null));
        EmailNameRule serial = rule(EmailNameRule.NameRuleType.serialNum);
        // No serial number is stored until a serial subject has been built once.
        assertNull(domain.getEmailConfigById(config.getId()).getSerialNum());
        // A null serial gives the start value 10 and stores it; the next call reads 10 back and
        // adds the step 5, giving "Report-15".
        assertEquals("Report-10", domain.getSubjectName(serial, config.getId(), domain.getEmailConfigById(config.getId()).getSerialNum()));
        assertEquals("Report-15", domain.getSubjectName(serial, config.getId(), domain.getEmailConfigById(config.getId()).getSerialNum()));
    }

    @Test
    public void keepingRuleTrimsByNumberAndTimeAndAllKeepsEverything() throws Exception {
        EmailConfig config = config(saveSender(EmailSendTypeEnum.smtp, 25), "ann@example.com", rule(EmailNameRule.NameRuleType.fixed), null);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);
        long now = System.currentTimeMillis();
        // Four logs created 4, 3, 2 and 1 minutes ago, named R4 to R1, plus one log R9 created two
        // days ago.
        for (int minutes : new int[] { 4, 3, 2, 1 }) {
            sql("INSERT INTO T_QING_PUB_EMAIL_SEND_LOG (FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME, FERRORCODE) VALUES (?, ?, '', ?, 0, ?, 0)",
                    "L" + minutes, config.getId(), "R" + minutes, new Timestamp(now - minutes * 60000L));
        }
        sql("INSERT INTO T_QING_PUB_EMAIL_SEND_LOG (FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME, FERRORCODE) VALUES ('L9', ?, '', 'R9', 0, ?, 0)",
                config.getId(), new Timestamp(now - 2 * 86400000L));
        // Saving the time strategy trims at once: only R9 goes and the four recent logs stay,
        // listed newest first.
        manage().saveEmailPushRecordConfig(recordConfig("time", "1,0"));
        assertEquals("[R1, R2, R3, R4]", names(config.getId()));
        // User 1001 and push target type -1 match what recordConfig stores.
        assertEquals("time", manage().loadPushRecordConfigInfo("1001", -1).getStrategy());
        // The number strategy with value 2 keeps only the two newest logs.
        manage().saveEmailPushRecordConfig(recordConfig("number", "2"));
        assertEquals("[R1, R2]", names(config.getId()));
        // The all strategy keeps every log and leaves no stored record config, so the load returns
        // null.
        manage().saveEmailPushRecordConfig(recordConfig("all", "0"));
        assertNull(manage().loadPushRecordConfigInfo("1001", -1));
    }

    @Test
    public void configLifecycleKeepsItsJobInStepAndFeedsTheLists() throws Exception {
        Schedule yearly = new Schedule();
        yearly.setPeriod(Schedule.Period.custom);
        // This cron fires only at midnight on 1 January, so the job row stays in place without
        // running during the test.
        yearly.setCronExpression("0 0 0 1 1 ?");
        EmailConfig config = config(saveSender(EmailSendTypeEnum.smtp, 25), "ann@example.com", rule(EmailNameRule.NameRuleType.fixed), yearly);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);
        String id = config.getId();
        // The job row takes the config id as its own id and has type emailPublishExecute.
        assertEquals(1, count("T_QING_SCHEDULE_JOB WHERE FID = '" + id + "' AND FJOBTYPE = 'emailPublishExecute'"));
        assertTrue(manage().isMyOwnConfig(id));
        // Switching off removes the job row and switching on recreates it, keeping the job in step
        // with the switch.
        manage().updateScheduleState(false, id, URL);
        assertEquals(0, count("T_QING_SCHEDULE_JOB"));
        manage().updateScheduleState(true, id, URL);
        assertEquals(1, count("T_QING_SCHEDULE_JOB"));

        EmailConfig listed = manage().loadEmailConfigs().get(0);
        assertEquals("Orders", listed.getPublishSourceName());
        assertEquals("Sales", listed.getPublishSourceGroupName());
        // No push records exist yet, so the total size is "0KB".
        assertEquals("0KB", listed.getTotalPushRecordSize());
        assertEquals(1, manage().loadEmailConfigsByBizId("T1", "1001").size());

        config.getNameRule().setName("Monthly");
        config.setScheduleSwitch(true);
        // Renaming writes an EDIT operation log that gives the old and the new name.
        manage().updateEmailConfig(config, URL);
        assertEquals(1, count("T_QING_OP_LOG WHERE FACTION = 'EDIT' AND FDESC = '“Report”名称为“Monthly”'"));
        Map<String, Object> page = manage().loadEmailConfigInfos(null, "ALL", 1, 10);
        assertEquals(1, page.get("totalRow"));
        assertEquals("Alice(alice)", ((List<EmailConfig>) page.get("data")).get(0).getUserName());
        assertEquals(Integer.valueOf(0), manage().getEmailPushConfigCount(null, "DASHBOARD"));
        // The keyword "Month" matches the renamed config, and ANALYSIS covers its subject source,
        // while DASHBOARD matches nothing.
        assertEquals(Integer.valueOf(1), manage().getEmailPushConfigCount("Month", "ANALYSIS"));

        // Replacing the schema with one that has no warning rules removes the job and turns the
        // schedule switch off.
        manage().updateEmailPushSchema(id, "subject", "{\"pages\":[{\"name\":\"p1\",\"model\":{\"type\":\"analytical\"}}]}");
        assertEquals(0, count("T_QING_SCHEDULE_JOB"));
        assertFalse(execute().getEmailConfigById(id).getScheduleSwitch());
        assertTrue(manage().loadEmailPushSchema(id, "subject").getPages().get(0).getModel().getWarningRuleDefinitions().isEmpty());

        // Deleting logs the current name, "Monthly", and removes the config and schema rows.
        manage().deleteEmailConfigById(id);
        assertEquals(1, count("T_QING_OP_LOG WHERE FACTION = 'DELETE' AND FDESC = '“Monthly”'"));
        assertEquals(0, count("T_QING_PUB_EMAIL_CONF"));
        assertEquals(0, count("T_QING_PUB_EMAIL_SCHEMA"));
    }

    @Test
    public void adminListsAndCountTakeAConfigSavedWithoutASchedule() throws Exception {
        EmailConfig config = config(saveSender(EmailSendTypeEnum.smtp, 25), "ann@example.com", rule(EmailNameRule.NameRuleType.fixed), null);
        manage().saveEmailConfig("T1", config, BOOK, URL, null, null);
        // A config saved without a schedule comes back from the admin list with a null schedule
        // instead of failing.
        assertNull(((List<EmailConfig>) manage().loadEmailConfigInfos(null, "ALL", 1, 10).get("data")).get(0).getSchedule());
        assertEquals(1, ((List<EmailConfig>) manage().loadEmailConfigInfos("Rep", "ALL", 1, 10).get("data")).size());
        // Page 2 of size 10 still reports totalRow 1, the full match count.
        assertEquals(1, manage().loadEmailConfigInfos("Rep", "ALL", 2, 10).get("totalRow"));
        // A page size of 0 still returns the single row.
        assertEquals(1, ((List<EmailConfig>) manage().loadEmailConfigInfos(null, "ALL", 1, 0).get("data")).size());
        assertEquals(Integer.valueOf(1), manage().getEmailPushConfigCount(null, "ALL"));
    }

    @Test
    public void pushOnAnotherUsersPublishNeedsItsTimedPushOperation() throws Exception {
        // A publish over T1 created by user 1002, so for user 1001 the push targets someone else's
        // publish.
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FTYPE, FCREATORID, FTAGID) VALUES ('pub_1', 'Shared', '1', '1002', 'T1')");
        sql("INSERT INTO T_QING_PUB_OPER_PERMISSIONS (FID, FPUBLISHID, FTYPE, FNOOPERAUTHVALUE) VALUES ('P1', 'pub_1', 'analysis', 1), ('P2', 'pub_1', 'analysis', 2)");
        // The two analysis rows with values 1 and 2 combine to 3 in the permission map.
        assertEquals(Integer.valueOf(3), manage().loadParentPublishPermissionInfo("pub_1").getNoOperValueMap().get("analysis"));
        EmailConfig config = config(saveSender(EmailSendTypeEnum.smtp, 25), "ann@example.com", rule(EmailNameRule.NameRuleType.fixed), null);
        config.setTagId("pub_1");
        try {
            // The save is refused with PublishNoPermissionException, and no config row may be
            // written.
            manage().saveEmailConfig("T1", config, BOOK, URL, null, "Longer");
            fail();
        } catch (PublishNoPermissionException e) {
            assertEquals(0, count("T_QING_PUB_EMAIL_CONF"));
        }
    }

    /**
     * Each call builds a new domain over the same context, transaction manager, DBExcuter and
     * engine, so no domain state carries between calls.
     */
    private EmailConfigScheduleExecuteDomain execute() {
        return new EmailConfigScheduleExecuteDomain(context, tx, dbExcuter, engine);
    }

    private EmailConfigManageDomain manage() {
        return new EmailConfigManageDomain(context, tx, dbExcuter, engine);
    }

    /**
     * Stores a sender with the password encrypted by the public key and returns its id for
     * config().
     */
    private String saveSender(EmailSendTypeEnum type, int port) throws Exception {
        EmailSenderVO sender = new EmailSenderVO();
        sender.setName("Push");
        sender.setAccount("push@example.com");
        sender.setPwd(RSAUtils.encryptByPublicKey("secret", EmailSenderVO.RSAPUBLICENCRYPT));
        sender.setSmtpHost("localhost");
        sender.setPort(port);
        sender.setSendType(type);
        return new EmailSenderManageDomain(context, tx, dbExcuter).saveEmailSender(sender);
    }

    /**
     * Start 10 and step 5 give the serial names Report-10 and then Report-15; the date format
     * matters only for date rules.
     */
    private static EmailNameRule rule(EmailNameRule.NameRuleType type) {
        EmailNameRule rule = new EmailNameRule();
        rule.setName("Report");
        rule.setType(type);
        rule.setDateFormat("yyyyMMdd");
        rule.setSerialStartValue(10L);
        rule.setSerialStepSize(5L);
        return rule;
    }

    private static EmailConfig config(String senderId, String receivers, EmailNameRule rule, Schedule schedule) {
        EmailConfig config = new EmailConfig();
        config.setTagId("T1");
        config.setPublishSourceType(PublishSourceEnum.subject);
        config.setNameRule(rule);
        config.setSchedule(schedule);
        // The schedule switch is on only when a schedule is given; those configs get a job row.
        config.setScheduleSwitch(schedule != null);
        config.setSenderId(senderId);
        config.setReceivers(receivers);
        config.setContent("Weekly figures");
        config.setWarningRuleName("High");
        return config;
    }

    /**
     * Keeping rule for user 1001 with target type -1, the same key the tests load it back by.
     */
    private static PushRecordConfig recordConfig(String strategy, String value) {
        PushRecordConfig recordConfig = new PushRecordConfig();
        recordConfig.setUserId("1001");
        recordConfig.setPushTargetType(-1);
        recordConfig.setStrategy(strategy);
        recordConfig.setValue(value);
        return recordConfig;
    }

    /**
     * Runs the push handler synchronously on this thread, so exceptions such as
     * SendEmailsInvalidReceiversException reach the caller.
     */
    private void runJob(String configId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sourceId", configId);
        params.put("publishedRuntimeUrl", URL);
        new EmailPublishExecuteHandler(dbExcuter, tx, engine).execute(context, params);
    }

    /**
     * Polls for up to 50 rounds of 100 ms (about 5 s) and returns the list as found even if it is
     * still shorter than size.
     */
    private List<EmailSendLog> waitForLogs(String configId, int size) throws Exception {
        for (int i = 0; i < 50 && manage().loadPublishInfos(configId).size() < size; i++) {
            Thread.sleep(100);
        }
        return manage().loadPublishInfos(configId);
    }

    /**
     * Builds text such as "[R1, R2]" in load order; with no logs the result is just "]".
     */
    private String names(String configId) throws Exception {
        StringBuilder names = new StringBuilder();
        for (EmailSendLog log : manage().loadPublishInfos(configId)) {
            names.append(names.length() == 0 ? "[" : ", ").append(log.getName());
        }
        return names.append("]").toString();
    }

    private static String html(MimeMessage mail) throws Exception {
        // Expects the first body part to be a nested multipart whose first part is the HTML
        // string; any other mail layout fails with a ClassCastException.
        Multipart related = (Multipart) ((Multipart) mail.getContent()).getBodyPart(0).getContent();
        return (String) related.getBodyPart(0).getContent();
    }

    /**
     * The argument is appended raw after FROM, so callers pass a table name plus an optional WHERE
     * clause; COUNT always returns one row, so rs.next() is safe to call unchecked.
     */
    private int count(String from) throws SQLException {
        return dbExcuter.query("SELECT COUNT(*) FROM " + from, null, new ResultHandler<Integer>() {
            public Integer handle(ResultSet rs) throws SQLException {
                rs.next();
                return rs.getInt(1);
            }
        });
    }
}
