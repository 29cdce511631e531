/*
 * Tests the theme records layer directly against the test server's database, calling ThemeDaoImpl,
 * ThemeDomain and ThemeResInfoManagerDomain without any HTTP request. Before each test it empties
 * the theme, publish, push, file, schedule and centre tables, seeds two groups with four themes,
 * opens a DBExcuter on the shared database URL and makes a QingContext for 1001 current. domain()
 * builds a fresh ThemeDomain from whatever context is current, so a test that switches user must
 * call as() before calling domain() again. After each test the context is cleared and the executor
 * released. Most tests add the extra rows they need inline with sql.
 */
package com.dornemex.bos.qing.manage.domain;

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
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.exception.ThemeNameDuplicateException;
import com.dornemex.bos.qing.manage.exception.ThemeNotFoundException;
import com.dornemex.bos.qing.manage.model.ThemeDetailVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.manage.oplog.ManageOpLog;
import com.dornemex.bos.qing.manage.oplog.ManageOpLogParam;
import com.dornemex.bos.qing.manage.oplog.ManageOpLogScene;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.resource.model.QueryResourceVo;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.subject.exception.SubjectNotFoundException;
import com.dornemex.bos.qing.subject.exception.SubjectNotOwnException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The theme records (ThemeDomain, ThemeDaoImpl, ThemeResInfoManagerDomain) on the server's
 * database, as Alice (1001, a Qing admin), Bob (1002) and the preset user (100000).
 */
public class ThemeRecordsTest {

    /**
     * One executor per test instance, shared by the DAO and every domain the test builds.
     */
    private DBExcuter dbExcuter;
    private ThemeDaoImpl themeDao;

    @Before
    public void rows() throws Exception {
        // Obtains the shared test server before any table is touched.
        QingTestServer.get();
        clear("T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_THEME_DATA", "T_QING_PUBLISH", "T_QING_PUSH_RECORD",
                "T_QING_PUSH_CONFIG_INFO", "T_QING_PUB_EMAIL_CONF", "T_QING_DSB_REF", "T_QING_FILE_RESOURCE",
                "T_QING_SCHEDULE_EXECUTE", "T_QING_CENTER", "T_QING_CENTER_RELATION", "T_QING_THEME_MODEL");
        // All seeded themes share this instant as both their creation and modification date.
        Timestamp created = Timestamp.valueOf("2026-06-01 10:00:00");
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME) VALUES ('G1', 'Sales'), ('G2', 'Stock')");
        theme("T1", "Orders", "0", "1001", "G1", created);
        theme("T2", "Board", "1", "1001", "G1", created);
        // T3 belongs to the preset user 100000 and is expected to be visible only to admins.
        theme("T3", "Template", "0", "100000", "G1", created);
        theme("T4", "Bobs", "0", "1002", "G2", created);
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        themeDao = new ThemeDaoImpl(dbExcuter);
        as("1001");
    }

    @After
    public void release() {
        // Clears the thread's current context so the next test does not inherit a user.
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    private static void theme(String id, String name, String type, String user, String group, Timestamp created) throws Exception {
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FCREATEDATE, FMODIFYDATE, FORDERID) VALUES (?, ?, ?, ?, ?, ?, ?, 0)",
                id, name, type, user, group, created, created);
    }

    /**
     * Makes the context current and returns it, so domain() built afterwards acts as this user.
     */
    private QingContext as(String userId) {
        QingContext qingContext = new QingContext();
        qingContext.setUserId(userId);
        QingContext.setCurrent(qingContext);
        return qingContext;
    }

    private ThemeDomain domain() {
        return new ThemeDomain(QingContext.getCurrent(), dbExcuter);
    }

    /**
     * Sorted so that assertions do not depend on the order the query returns.
     */
    private static List<String> names(List<ThemeVO> themes) {
        List<String> names = new ArrayList<String>();
        for (ThemeVO theme : themes) {
            names.add(theme.getThemeName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void createRenameMoveAndDeleteAThemeWithItsChecks() throws Exception {
        ThemePO po = new ThemePO();
        po.setGroupID("G1");
        po.setUserID("1001");
        po.setThemeName("Invoices");
        po.setThemeType("0");
        // With no theme id on the PO, saving inserts a row and returns the new id.
        String id = themeDao.saveOrUpdateTheme(po);
        assertEquals("Invoices", themeDao.getThemeByID(id).getThemeName());
        // With a null id the whole group is checked; passing the theme's own id excludes it, so
        // the name then counts as free.
        assertTrue(themeDao.checkThemeNameExist("1001", "G1", "Invoices", null, "0"));
        assertFalse(themeDao.checkThemeNameExist("1001", "G1", "Invoices", id, "0"));

        ThemePO clash = new ThemePO();
        clash.setGroupID("G1");
        clash.setUserID("1001");
        clash.setThemeName("Orders");
        clash.setThemeType("0");
        try {
            // Orders already exists for 1001 in G1 with type 0, so this save must throw.
            themeDao.saveOrUpdateTheme(clash);
            fail("a second theme of the same name was saved");
        } catch (ThemeNameDuplicateException expected) {
        }

        // Once the id is set, the same call updates the row instead of inserting.
        po.setThemeID(id);
        po.setThemeName("Bills");
        themeDao.saveOrUpdateTheme(po);
        assertEquals("Bills", themeDao.loadThemeByName("1001", "G1", "Bills", "0").getThemeName());

        themeDao.moveTheme("1001", "G2", id);
        assertEquals("G2", themeDao.getThemeByID(id).getGroupID());
        assertEquals(1, themeDao.queryCount("1001", id));

        // A delete by a user who does not own the theme leaves it in place; only the owner's
        // delete removes it.
        themeDao.deleteTheme("1002", id);
        assertEquals(1, themeDao.queryCount("1001", id));
        themeDao.deleteTheme("1001", id);
        assertNull(themeDao.getThemeByID(id));
    }

    @Test
    public void lookupsByIdNameAndSource() throws Exception {
        assertEquals("Orders", domain().getThemeByID("T1").getThemeName());
        // Looks the theme up by group name rather than group id, with Sales resolving to G1.
        assertEquals("T2", domain().loadThemeByNameAndGroupNameAndType("1001", "Sales", "Board", "1").getThemeID());
        // Each source row below carries the theme id in FTAGID, which is how the by-source lookups
        // reach the theme.
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID) VALUES ('P1', 'Pub', 'x', '1', '1001', ?, 'subject', 'T1')",
                new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FNAME, FUSERID, FTAGID) VALUES ('LC1', 'Daily', '1001', 'T2')");
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FUSERID, FTAGID) VALUES ('EC1', '1001', 'T1')");
        assertEquals("Orders", themeDao.getSourceThemeByPublishID("P1").getThemeName());
        assertEquals("Board", themeDao.getSourceThemeByLappConfigID("LC1").getThemeName());
        assertEquals("Orders", themeDao.getSourceThemeByEmailConfigID("EC1").getThemeName());
    }

    @Test
    public void adminsAlsoSeePresetThemes() throws Exception {
        // 1001 is an admin, so G1 shows its own T1 and T2 plus the preset T3.
        assertEquals(Arrays.asList("Board", "Orders", "Template"), names(domain().listUserVisibleThemes("1001", "G1")));
        as("1002");
        // Bob owns nothing in G1 and, as a non-admin, does not see T3.
        assertEquals(Collections.emptyList(), names(domain().listUserVisibleThemes("1002", "G1")));
        // Across both groups Bob sees only his own theme.
        assertEquals(Arrays.asList("Bobs"), names(domain().listUserVisibleAllThemes("1002", Arrays.asList("G1", "G2"))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ownThemesArePagedAndFiltered() throws Exception {
        Map<String, String> filter = new HashMap<String, String>();
        // The arguments 2 and 1 yield a one-theme page holding T1. The total still reports both of
        // 1001's own themes; the preset T3 is not counted.
        Map<String, Object> page = domain().listUserThemePage("1001", 2, 1, filter);
        assertEquals(2, page.get("total"));
        List<ThemePO> themes = (List<ThemePO>) page.get("themeList");
        assertEquals(1, themes.size());
        assertEquals("T1", themes.get(0).getThemeID());

        // The themeType filter keeps only Board.
        filter.put("themeType", "1");
        assertEquals(1, domain().listUserThemePage("1001", 1, 10, filter).get("total"));
        // T4 is Bob's, so only T1 comes back.
        assertEquals(1, domain().listUserThemeByIds("1001", Arrays.asList("T1", "T4")).size());
    }

    @Test
    public void ownershipAndPermissionAreChecked() throws Exception {
        // Three outcomes: an own theme is returned, another user's theme raises
        // SubjectNotOwnException and a missing id raises SubjectNotFoundException. The permission
        // check on another user's theme raises ThemeNotFoundException instead.
        assertEquals("T1", domain().checkAndReturnOwnTheme("T1").getThemeID());
        try {
            domain().checkAndReturnOwnTheme("T4");
            fail("another user's theme was handed out");
        } catch (SubjectNotOwnException expected) {
        }
        try {
            domain().checkAndReturnOwnTheme("missing");
            fail("a missing theme was handed out");
        } catch (SubjectNotFoundException expected) {
        }
        try {
            domain().checkThemePermission("T4");
            fail("another user's theme passed the permission check");
        } catch (ThemeNotFoundException expected) {
        }
    }

    @Test
    public void theDetailCardGathersDatesReferencesPublishesAndPushes() throws Exception {
        // T2 references T1, which gives the single entry expected in subjectRefInDsb.
        sql("INSERT INTO T_QING_DSB_REF (FDSBID, FREFTOID) VALUES ('T2', 'T1')");
        sql("INSERT INTO T_QING_CENTER (FID, FNAME) VALUES ('C1', 'Finance')");
        // P1's path is the relation id CR1, which leads to centre C1; the card is expected to show
        // its name Finance as pathText.
        sql("INSERT INTO T_QING_CENTER_RELATION (FID, FCENTERID) VALUES ('CR1', 'C1')");
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID) VALUES ('P1', 'Pub', 'CR1', '1', '1001', ?, 'subject', 'T1')",
                new Timestamp(System.currentTimeMillis()));
        // P0 has type 0 and a JSON path, and it still counts among the card's two publishes.
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID) VALUES ('P0', 'Menu', '{}', '0', '1001', ?, 'subject', 'T1')",
                new Timestamp(System.currentTimeMillis()));
        // One schedule fragment shared by LC1 and EC1.
        byte[] daily = "<Schedule period=\"day\"/>".getBytes("UTF-8");
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FNAME, FSCHEDULE, FPUSHTARGET, FUSERID, FTAGID) VALUES ('LC1', 'Robot', ?, 0, '1001', 'T1')", daily);
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FNAMERULE, FSCHEDULE, FUSERID, FTAGID) VALUES ('EC1', ?, ?, '1001', 'T1')",
                "<NameRule name=\"Weekly\" type=\"fixed\"/>".getBytes("UTF-8"), daily);
        // LC2 has no schedule, yet it is still one of the three push entries on the card.
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FNAME, FPUSHTARGET, FUSERID, FTAGID) VALUES ('LC2', 'Unscheduled', 0, '1001', 'T1')");
        ThemeDetailVO card = domain().getThemeDetailByID("T1", "0");
        assertEquals(3, card.getPushDetail().size());
        // The entry at index 2 is expected to report the schedule's period, day.
        assertEquals("day", card.getPushDetail().get(2).getPushSchedule());
        assertEquals("realTime", card.getDataStrategy());
        List<PublishVO> publishes = card.getPublishVO();
        assertEquals(2, publishes.size());
        // Only P1's path text is checked; P0 is not.
        for (PublishVO publish : publishes) {
            if ("P1".equals(publish.getId())) {
                assertEquals("Finance", publish.getPathText());
            }
        }
        assertEquals(1, card.getSubjectRefInDsb().size());
        try {
            domain().getThemeDetailByID("missing", "0");
            fail("a card was built for a missing theme");
        } catch (ThemeNotFoundException expected) {
        }
    }

    @Test
    public void fileUsageAndScheduleRecordsOfTheThemes() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The file size is given as text and the source type THEME ties the file to T1.
        sql("INSERT INTO T_QING_FILE_RESOURCE (FFROMID, FUSERID, FDISPLAYNAME, FFROMTYPE, FCREATEDATE, FFILESIZE) VALUES ('T1', '1001', 'orders.qs', 'THEME', ?, '2048')", now);
        // Two runs of T1 stamped now, with states 1 and 3; the status query below is expected to
        // match exactly one of them.
        sql("INSERT INTO T_QING_SCHEDULE_EXECUTE (FID, FUSERID, FSCHEDULENAME, FSOURCEID, FSOURCENAME, FEXECUTESTATE, FEXECUTETIME, FMETHODNAME) VALUES ('S1', '1001', 'nightly', 'T1', 'Orders', 1, ?, 'extractThemeData')", now);
        sql("INSERT INTO T_QING_SCHEDULE_EXECUTE (FID, FUSERID, FSCHEDULENAME, FSOURCEID, FSOURCENAME, FEXECUTESTATE, FEXECUTETIME, FMETHODNAME) VALUES ('S2', '1001', 'nightly', 'T1', 'Orders', 3, ?, 'extractThemeData')", now);
        // The third constructor argument is null, and the methods used here work without it.
        ThemeResInfoManagerDomain resources = new ThemeResInfoManagerDomain(QingContext.getCurrent(), dbExcuter, null);

        List<String> sqlList = new ArrayList<String>();
        List<String> searchText = new ArrayList<String>();
        // Appends an SQL string to sqlList and its bind values to searchText. The upper-case text
        // ORDER is expected to match the theme Orders.
        resources.buildFileUsageQuerySQL("ORDER", sqlList, searchText);
        // Keeps the FROMPATH column of the first matching row, or null when nothing matches.
        String fromPath = dbExcuter.query(sqlList.get(0), searchText.toArray(), new ResultHandler<String>() {
            public String handle(ResultSet rs) throws SQLException {
                return rs.next() ? rs.getString("FROMPATH") : null;
            }
        });
        FileResourceVO file = new FileResourceVO();
        // handleConcatInfo turns the concatenated value into the display path of group and theme,
        // Sales/Orders, and marks the source as existing.
        file.setConcatInfo(fromPath);
        resources.handleConcatInfo(file);
        assertEquals("Sales/Orders", file.getFromPathName());
        assertTrue(file.isSourceExist());

        // Lists the files of the current user, 1001.
        List<FileResourceVO> files = resources.findResourceFileListByUserId();
        assertEquals(1, files.size());
        assertEquals("orders.qs", files.get(0).getDisplayName());

        Date now0 = new Date();
        // A window of one minute either side of now covers both runs.
        List<ScheduleExecuteVO> runs = resources.findScheduleExecuteListByUserId(new Date(now0.getTime() - 60000),
                new Date(now0.getTime() + 60000));
        assertEquals(2, runs.size());

        List<String> scheduleSql = new ArrayList<String>();
        List<Object> params = new ArrayList<Object>();
        // As with the file query, the built SQL and its bind values are collected into scheduleSql
        // and params.
        resources.processAllScheduleExecuteListQuerySQL(scheduleSql, params, null, 2, null, now0.getTime() - 60000,
                now0.getTime() + 60000);
        // Confirms that status 2 is the one EXECUTESTATE_DEFEAT accepts before counting the
        // matches.
        assertTrue(QueryResourceVo.QueryStatus.EXECUTESTATE_DEFEAT.isStatus(2));
        // Wraps the built query in SELECT COUNT(1), so the matches are counted without depending
        // on its columns; only one of S1 and S2 is expected.
        Integer failed = dbExcuter.query("SELECT COUNT(1) AS N FROM (" + scheduleSql.get(0) + ") X", params.toArray(),
                new ResultHandler<Integer>() {
                    public Integer handle(ResultSet rs) throws SQLException {
                        rs.next();
                        return rs.getInt("N");
                    }
                });
        assertEquals(Integer.valueOf(1), failed);
    }

    @Test
    public void opLogTextsResolve() {
        // The enum constant is a single JVM-wide instance, so these setters change it for every
        // later use in the same run.
        ManageOpLog log = ManageOpLog.QING_ANALYSIS_GROUP_DIR;
        log.setLogScene(ManageOpLogScene.QING_ANALYSIS_GROUP);
        log.setParamsDesc(ManageOpLogParam.RENAME_PARAM);
        // The $param placeholders remain unfilled in the texts read back.
        assertEquals("（轻分析分类“$param”）", log.getDirDesc());
        assertEquals("轻分析分类", log.getLogScene());
        assertEquals("“$param”名称为“$param”", log.getParamsDesc());
    }
}
