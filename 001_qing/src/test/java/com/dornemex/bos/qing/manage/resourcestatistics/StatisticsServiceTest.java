/*
 * Tests the resource statistics service end to end. A class-wide fixture inserts themes,
 * publishes, and push and email configs for users 1001 and 1002. Each test then posts a service
 * call as one user and reads either the reply's data or its error. The per-user counts must agree
 * with the detail queries for each kind of item. The exports are read back as Excel sheets from
 * the file store's export folder. All tests share the fixture rows and only read them, so the
 * tests can run in any order.
 */
package com.dornemex.bos.qing.manage.resourcestatistics;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.getFileStore;
import static com.dornemex.bos.qing.QingTestServer.post;
import static com.dornemex.bos.qing.QingTestServer.saveLappAnalysis;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dornemex.bos.qing.stubs.LightAppServerStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resource statistics through the running server: Alice (1001) may use it, Bob (1002) may not.
 */
public class StatisticsServiceTest {

    /**
     * Alice's user id; every seeded publish and config row belongs to this user.
     */
    private static final String ADMIN = "1001";
    /**
     * A 36-character suffix appended to the light-app publish name. The publish detail must return
     * the name without it, as "Orders app".
     */
    private static final String LAPP_SUFFIX = "0123456789abcdef0123456789abcdef0123";

    /**
     * Runs once for the whole class, so every test sees the same rows; a test that changed them
     * would affect the tests after it.
     */
    @BeforeClass
    public static void rows() throws Exception {
        // Empties every table the statistics read, so rows left by other test classes cannot
        // change the counts.
        clear("T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_PUBLISH", "T_QING_PUSH_CONFIG_INFO", "T_QING_PUB_EMAIL_CONF",
                "T_QING_CENTER", "T_QING_CENTER_RELATION", "T_QING_PUB_LAPP_CONFIG");
        // One fixed creation time for all rows, so no count or ordering depends on when the test
        // runs.
        Timestamp created = Timestamp.valueOf("2026-06-01 10:00:00");
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME) VALUES ('G1', 'Sales')");
        // Alice gets two themes of type "0" and one of type "1" (T3), which the count test expects
        // as subjectNum 2 and dsbNum 1; T4 gives Bob his own row.
        theme("T1", "Orders", "0", "1001", created);
        theme("T2", "Returns", "0", "1001", created);
        theme("T3", "Board", "1", "1001", created);
        theme("T4", "Stock", "0", "1002", created);
        // The relation CR1 joins centre C1 to C2, which is how a publish with path CR1 gets the
        // path name "Finance/Monthly".
        sql("INSERT INTO T_QING_CENTER (FID, FNAME) VALUES ('C1', 'Finance'), ('C2', 'Monthly')");
        sql("INSERT INTO T_QING_CENTER_RELATION (FID, FCENTERID, FCENTERID1) VALUES ('CR1', 'C1', 'C2')");
        // Alice has three publish rows but the expected publishNum is 2, so the row with source
        // "extreport" (P3) must be left out of the count.
        publish("P1", "Orders report", "CR1", "1", "subject", created);
        publish("P2", "Orders app" + LAPP_SUFFIX, "lightapp", "2", "subject", created);
        publish("P3", "External", "CR1", "1", "extreport", created);
        // One push config and one email config, both Alice's, make up the expected pushConfigNum
        // of 2.
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FNAME, FUSERID, FCREATETIME, FTAGID) VALUES ('LC1', 'Daily', '1001', ?, 'T1')", created);
        // The email name rule is stored as UTF-8 bytes of an XML fragment, not as text.
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FNAMERULE, FUSERID, FCREATETIME, FTAGID) VALUES ('EC1', ?, '1001', ?, 'T1')",
                "<NameRule name=\"Weekly\" type=\"fixed\"/>".getBytes("UTF-8"), created);
        // Adds the light-app config row and an analysis for P2, which the light-app publish detail
        // needs.
        sql("INSERT INTO T_QING_PUB_LAPP_CONFIG (FID, FAPPTYPE, FORDERID) VALUES ('A1', 'yzj', 1)");
        saveLappAnalysis("P2", "Orders on the phone");
    }

    /**
     * Every theme goes into group G1 ("Sales"), which is why the subject detail shows "Sales" as
     * its path name.
     */
    private static void theme(String id, String name, String type, String user, Timestamp created) throws Exception {
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FCREATEDATE, FMODIFYDATE) VALUES (?, ?, ?, ?, 'G1', ?, ?)",
                id, name, type, user, created, created);
    }

    /**
     * Every publish has Alice as creator and T1 as tag; only the name, path, type and source vary.
     */
    private static void publish(String id, String name, String path, String type, String source, Timestamp created) throws Exception {
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID) VALUES (?, ?, ?, ?, '1001', ?, ?, 'T1')",
                id, name, path, type, created, source);
    }

    /**
     * Fails with the whole reply as the message unless success is true, then returns the data. The
     * cast is unchecked, so the caller's assignment picks the type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T data(Map<String, Object> reply) {
        assertEquals(reply.toString(), Boolean.TRUE, reply.get("success"));
        return (T) reply.get("data");
    }

    /**
     * Casts to Number rather than Integer, so any numeric type in the reply compares as an int.
     */
    private static int number(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).intValue();
    }

    /**
     * Opens export/fileName under the file store and returns its first sheet. The stream is closed
     * in finally even if POI cannot read the file; the sheet is still usable afterwards because
     * WorkbookFactory reads the whole stream into memory.
     */
    private static Sheet firstSheet(String fileName) throws Exception {
        FileInputStream in = new FileInputStream(new File(new File(getFileStore(), "export"), fileName));
        try {
            Workbook workbook = WorkbookFactory.create(in);
            return workbook.getSheetAt(0);
        } finally {
            in.close();
        }
    }

    @Test
    public void countsPerUserWithTotals() throws Exception {
        // An empty userIds list returns every user with items; "field" and "order" are JSON
        // strings, so they keep their quotes.
        Map<String, Object> page = data(post("StatisticsService", "queryResourceStatistics", ADMIN, "appID", "qing",
                "userIds", "[]", "targetPage", "1", "pageSize", "10", "field", "\"TOTAL\"", "order", "\"DESC\""));
        // Two rows, one each for Alice and Bob; sorting by total descending puts Alice (7) before
        // Bob (1).
        assertEquals(2, number(page, "totalRow"));
        Map<String, Object> alice = ((List<Map<String, Object>>) page.get("statisticsVo")).get(0);
        assertEquals("Alice(alice)", alice.get("userAndName"));
        assertEquals(2, number(alice, "subjectNum"));
        assertEquals(1, number(alice, "dsbNum"));
        assertEquals(2, number(alice, "publishNum"));
        assertEquals(2, number(alice, "pushConfigNum"));
        // 2 subjects + 1 dashboard + 2 publishes + 2 push configs = 7.
        assertEquals(7, number(alice, "total"));
    }

    @Test
    public void aUserWithoutThePermissionIsRefused() throws Exception {
        // Bob is refused before any statistics are built; the call has no sort field.
        Map<String, Object> reply = post("StatisticsService", "queryResourceStatistics", "1002", "appID", "qing",
                "userIds", "[]", "targetPage", "1", "pageSize", "10");
        assertFalse((Boolean) reply.get("success"));
        assertEquals(1200001, number(reply, "errorCode"));
    }

    @Test
    public void oneUsersItemsOfEachKind() throws Exception {
        // Shared paging and sort arguments (name ascending); concat appends what each detail call
        // needs. Each "total" passed is the count the summary gave for that kind.
        String[] paging = { "userId", ADMIN, "targetPage", "1", "pageSize", "10", "field", "FNAME", "order", "ASC" };
        List<Map<String, Object>> subjects = data(post("StatisticsService", "querySubOrDSB", ADMIN,
                concat(paging, "type", "subject", "total", "2")));
        assertEquals(2, subjects.size());
        assertEquals("Sales", subjects.get(0).get("pathName"));

        List<Map<String, Object>> publishes = data(post("StatisticsService", "queryPublishDetail", ADMIN,
                concat(paging, "total", "2")));
        assertEquals(2, publishes.size());
        assertEquals("Orders app", publishes.get(0).get("name"));
        assertEquals("移动轻应用：" + LightAppServerStandIn.ROOT_DIRECTORY, publishes.get(0).get("pathName"));
        assertEquals("Finance/Monthly", publishes.get(1).get("pathName"));

        List<Map<String, Object>> pushes = data(post("StatisticsService", "queryPushDetail", ADMIN,
                concat(paging, "total", "2")));
        assertEquals(2, pushes.size());

        // The total detail lists all seven items across every kind.
        List<Map<String, Object>> all = data(post("StatisticsService", "queryTotalModelDetail", ADMIN,
                concat(paging, "total", "7")));
        assertEquals(7, all.size());
    }

    @Test
    public void countsAndDetailsExportToExcel() throws Exception {
        // tableHead sets the column order and headKeyMap maps each header to a row key. Row 0
        // holds the headers and row 1 holds Alice's row, with her total written as the text "7".
        String fileName = data(post("StatisticsService", "exportExcel", ADMIN, "userIds", "[]",
                "tableHead", "[\"User\",\"Total\"]", "headKeyMap", "{\"User\":\"userAndName\",\"Total\":\"total\"}"));
        Sheet sheet = firstSheet(fileName);
        assertEquals("User", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("7", sheet.getRow(1).getCell(1).getStringCellValue());

        // Here tableHead is a map from header to key. Alice's subjects sorted by name put "Orders"
        // before "Returns" in the first data row.
        String dialog = data(post("StatisticsService", "exportDialogExcel", ADMIN, "userId", ADMIN, "total", "2",
                "type", "subject", "field", "FNAME", "order", "ASC", "tableHead", "{\"Name\":\"name\"}"));
        assertEquals("Orders", firstSheet(dialog).getRow(1).getCell(0).getStringCellValue());
    }

    /**
     * Returns a new array holding first's elements followed by more's; neither input is changed.
     */
    private static String[] concat(String[] first, String... more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
