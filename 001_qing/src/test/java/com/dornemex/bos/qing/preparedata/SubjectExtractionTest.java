/*
 * Runs subject data extraction end to end against the shared test server's database. Setup empties
 * the subject, message, schedule and data tables and inserts subjects S1 to S5, all owned by user
 * 1001. saveModel stores a model through SubjectManageDomain, optionally with a custom cron
 * schedule. extract makes one direct DataExtractTask call with a fresh SubjectPrepareDataContext,
 * and the results are read back through count and through the session cache keyed by the run's
 * tag. The three tests cover a first user run and its reuse, the refusals, and the schedule engine
 * running the stored job for two users.
 */
package com.dornemex.bos.qing.preparedata;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.preparedata.BizModels.ORDER_FIELDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.cache.AbstractDataSource;
import com.dornemex.bos.qing.common.cache.ThemeDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.ExtractConfig;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.ErrorCode;
import com.dornemex.bos.qing.preparedata.preparedatacontext.SubjectPrepareDataContext;
import com.dornemex.bos.qing.preparedata.task.DataExtractTask;
import com.dornemex.bos.qing.preparedata.task.FromType;
import com.dornemex.bos.qing.schedule.ScheduleEngine;
import com.dornemex.bos.qing.schedule.model.Schedule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A subject's data prepared as the program joins it: SubjectDataExtractor for a user's run
 * (scheduled data stored, the owner messaged, then reused), the refusals, and the scheduled job
 * "extractThemeData" that the subject's model keeps and the server's schedule engine runs.
 */
public class SubjectExtractionTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own executor,
     * which the teardown releases; every helper below shares it.
     */
    private final DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);

    @Before
    public void rows() throws Exception {
        // Obtains the shared test server before clear and sql run statements on its database.
        QingTestServer.get();
        // Empties every table these tests read or write, so exact counts such as one message or
        // zero data sets do not depend on earlier tests.
        clear("T_QING_THEME", "T_QING_THEME_MODEL", "T_QING_THEME_DATA", "T_QING_THEME_DATA_FILE", "T_QING_THEME_SCHEDULE_BOX",
                "T_QING_MESSAGE", "T_QING_MESSAGE_RECEIVER_REL", "T_QING_SCHEDULE_JOB", "T_QING_SCHEDULE_EXECUTE",
                "T_QING_RECENT_USED_SOURCE");
        // Every subject has owner 1001, group G1, type '0' and fixed create and modify stamps; its
        // name "Sales Sx" is the text the owner's message title is checked for.
        for (String theme : new String[] { "S1", "S2", "S3", "S4", "S5" }) {
            sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FCREATEDATE, FMODIFYDATE) VALUES (?, ?, '0', '1001', 'G1', ?, ?)",
                    theme, "Sales " + theme, new Timestamp(1000), new Timestamp(2000));
        }
    }

    @After
    public void release() {
        // Resets the thread's current context to null so that a context left by a test does not
        // carry into the next test on this thread.
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    /**
     * Saves the model as user 1001. A non-null cron switches the box's schedule to a custom period
     * with that expression, while null leaves the box's schedule as built; the last test passes
     * null to remove a job. Each call builds its own domain, transaction manager and schedule
     * engine over the shared executor.
     */
    private void saveModel(String themeId, Box box, String cron) throws Exception {
        if (cron != null) {
            box.getSchedule().setPeriod(Schedule.Period.custom);
            box.getSchedule().setCronExpression(cron);
        }
        new SubjectManageDomain(BizModels.as("1001"), new TransactionManagement(dbExcuter), dbExcuter,
                new ScheduleEngine(dbExcuter, 1000)).saveModel(themeId, box);
    }

    /**
     * Runs one extraction synchronously on this thread as the given user. The tag later becomes
     * the session cache key of the resulting data source, so each run that must be inspected on
     * its own gets a distinct tag.
     */
    private ProgressModel extract(String themeId, String userId, String tag) throws Exception {
        SubjectPrepareDataContext context = new SubjectPrepareDataContext();
        context.setQingContext(BizModels.as(userId));
        context.setDbExcuter(dbExcuter);
        context.setTx(new TransactionManagement(dbExcuter));
        context.setFromType(FromType.subject);
        context.setThemeId(themeId);
        context.setTag(tag);
        context.setTimeStamp(System.currentTimeMillis());
        return new DataExtractTask(context).call();
    }

    /**
     * Reads the first column of the first row, as returned by a COUNT(*); the query must return at
     * least one row.
     */
    private int count(String sql, Object... params) throws SQLException {
        return dbExcuter.query(sql, params, new ResultHandler<Integer>() {
            public Integer handle(ResultSet rs) throws SQLException {
                rs.next();
                return rs.getInt(1);
            }
        });
    }

    @Test
    public void aUsersRunStoresTheScheduledDataMessagesTheOwnerAndIsReused() throws Exception {
        // Saving with a schedule must register exactly one job of type extractThemeData under the
        // subject id; the user's run below is what produces the data checked next.
        saveModel("S1", BizModels.box("orders:sal_order:" + ORDER_FIELDS), "0 0 1 * * ?");
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_SCHEDULE_JOB WHERE FID = 'S1' AND FJOBTYPE = 'extractThemeData'"));
        // First run as the owner. It must finish without an exception, write one data file for
        // entity 'orders', record one scheduled box, and send owner 1001 one message of biz type
        // '1' whose title names the subject.
        ProgressModel progress = extract("S1", "1001", "tag-s1");
        assertTrue(progress.isFinished());
        assertNull(progress.getException());
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_THEME_DATA_FILE WHERE FTHEMEID = 'S1' AND FENTITYNAME = 'orders'"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_THEME_SCHEDULE_BOX WHERE FTHEMEID = 'S1'"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_MESSAGE M JOIN T_QING_MESSAGE_RECEIVER_REL R ON R.FMESSAGEID = M.FID"
                + " WHERE M.FBIZID = 'S1' AND M.FBIZTYPE = '1' AND R.FRECEVIERID = '1001' AND M.FTITLE LIKE '%Sales S1%'"));
        // The data source is fetched from the session cache under the key derived from the run's
        // tag. It links entity 'orders' to form sal_order and holds three order rows.
        ThemeDataSource dataSource = QingSessionUtil.getCache(AbstractDataSource.getCacheKey("tag-s1"), ThemeDataSource.class);
        assertEquals("S1", dataSource.getThemeId());
        assertEquals("sal_order", dataSource.getLinkageContext().getLinkageFormInfos().get("orders").getFormId());
        assertEquals(3, dataSource.getDataFileVisitorMaps().get(Collections.singleton("orders")).getRows().size());

        // The next run takes the stored data: no new data set and no new message.
        assertNull(extract("S1", "1001", "tag-s1b").getException());
        // These counts are taken after the second run, so still having one data set and one
        // message shows that the stored data was used.
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_THEME_DATA WHERE FTHEMEID = 'S1'"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_MESSAGE WHERE FBIZID = 'S1'"));
        // The second tag gives the reused data its own cache entry, which still holds the same
        // three rows.
        ThemeDataSource reused = QingSessionUtil.getCache(AbstractDataSource.getCacheKey("tag-s1b"), ThemeDataSource.class);
        assertEquals(3, reused.getDataFileVisitorMaps().get(Collections.singleton("orders")).getRows().size());
    }

    @Test
    public void entitiesTheUserMayNotViewOrAnalyseAndEncryptedModelsAreRefused() throws Exception {
        // S2 is saved for owner 1001 but extracted as 1002, and is expected to fail with the
        // no-permission code naming sal_order. S3 uses bd_customer and is expected to fail with
        // the not-supported-for-analysis code.
        saveModel("S2", BizModels.box("orders:sal_order:" + ORDER_FIELDS), null);
        saveModel("S3", BizModels.box("customers:bd_customer:name/STRING"), null);
        // S5 gets raw bytes written straight into the model table instead of a model saved through
        // the domain. Extracting it must throw an AbstractQingException caused by an
        // EncryptedLicenseCheckException.
        sql("INSERT INTO T_QING_THEME_MODEL (FTHEMEID, FCONTENT, FCONTENTINDEX) VALUES ('S5', ?, 0)", new byte[] { 1, 2, 3 });
        assertRefused("S2", "1002", ErrorCode.SUBJECT_ENTITY_NO_PERMISSION, "erp/sal_order");
        assertRefused("S3", "1001", ErrorCode.SUBJECT_ENTITY_NOT_SUPPORT_QINGANALYSIS, "erp/bd_customer");
        try {
            extract("S5", "1001", "tag-s5");
            fail();
        } catch (AbstractQingException e) {
            assertTrue(e.getCause() instanceof EncryptedLicenseCheckException);
        }
        // None of the refused runs may leave a data set behind, for any subject.
        assertEquals(0, count("SELECT COUNT(*) FROM T_QING_THEME_DATA"));
    }

    /**
     * Expects the extraction to throw AbstractQingException with the given code and a message
     * containing the entity path. The message is passed to assertTrue so that a failed check
     * prints it.
     */
    private void assertRefused(String themeId, String userId, int code, String entity) throws Exception {
        try {
            extract(themeId, userId, "tag-" + themeId);
            fail();
        } catch (AbstractQingException e) {
            assertEquals(code, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains(entity));
        }
    }

    @Test
    public void theScheduledJobExtractsAndStoresTheDataSilentlyForEachOfItsUsers() throws Exception {
        // The extract config adds user 100000 to the users the job extracts for. Together with
        // owner 1001 this makes the two distinct users awaited below.
        Box box = BizModels.box("orders:sal_order:" + ORDER_FIELDS);
        box.setExtractConfig(new ExtractConfig());
        box.getExtractConfig().getExtractUserIds().add("100000");
        // In the six-field cron form "* * * * * ?" fires every second, so the engine can run the
        // job several times during the wait.
        saveModel("S4", box, "* * * * * ?");
        // Polls every 200 ms for up to 15 seconds until successful runs (FEXECUTESTATE 1) exist
        // for two distinct users. The loop also stops on timeout, and the assertions below then
        // show what is missing.
        long until = System.currentTimeMillis() + 15000;
        while (count("SELECT COUNT(DISTINCT FUSERID) FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = 'S4' AND FEXECUTESTATE = 1") < 2
                && System.currentTimeMillis() < until) {
            Thread.sleep(200);
        }
        // Exactly one data set per user is expected, even though the job may have fired more than
        // once.
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_THEME_DATA WHERE FTHEMEID = 'S4' AND FUSERID = '1001'"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_THEME_DATA WHERE FTHEMEID = 'S4' AND FUSERID = '100000'"));
        assertEquals(2, count("SELECT COUNT(DISTINCT FUSERID) FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = 'S4' AND FEXECUTESTATE = 1"
                + " AND FMETHODNAME = 'extractThemeData'"));
        // Without a schedule the model drops its job.
        saveModel("S4", BizModels.box("orders:sal_order:" + ORDER_FIELDS), null);
        // Job rows are keyed by the subject id, so zero rows means S4 no longer has any job.
        assertEquals(0, count("SELECT COUNT(*) FROM T_QING_SCHEDULE_JOB WHERE FID = 'S4'"));
        // The scheduled runs leave no message at all, unlike the user's run in the first test.
        assertEquals(0, count("SELECT COUNT(*) FROM T_QING_MESSAGE"));
    }
}
