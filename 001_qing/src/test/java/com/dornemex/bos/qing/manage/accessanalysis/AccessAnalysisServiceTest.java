/*
 * Exercises the access-analysis service end to end by posting requests to the test server and
 * checking the JSON pages it returns. A one-time setup empties the tables the service reads. It
 * then seeds publishes, an email push and a light-app push with their send log and push record,
 * and operation records, all but one of them timed inside START..END. Every query test goes
 * through call, which puts default time and paging parameters first and fails on an unsuccessful
 * reply. rowsOf and number then pick rows and numeric fields out of the returned page. The seeded
 * rows are shared by all tests and are only read back.
 */
package com.dornemex.bos.qing.manage.accessanalysis;

import com.dornemex.bos.qing.QingTestServer;

import static com.dornemex.bos.qing.QingTestServer.post;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Access analysis through the running server: user 1001 is a Qing admin, 1002 is not, 100000 is
 * the preset user.
 */
public class AccessAnalysisServiceTest {

    private static final String ADMIN = "1001";
    private static final String USER = "1002";
    /**
     * Timestamp given to every seeded row that should fall inside the queried window; START and
     * END below bracket it.
     */
    private static final Timestamp IN_RANGE = Timestamp.valueOf("2026-06-01 10:00:00");
    /**
     * The window bounds travel as epoch milliseconds in text form, which is how call and the
     * export test pass startTime and endTime.
     */
    private static final String START = String.valueOf(Timestamp.valueOf("2026-01-01 00:00:00").getTime());
    private static final String END = String.valueOf(Timestamp.valueOf("2026-12-31 00:00:00").getTime());
    /**
     * Counter behind the generated operation-record ids OR1, OR2 and so on; it is static because
     * the setup runs once per class.
     */
    private static int recordId;

    @BeforeClass
    public static void rows() throws Exception {
        // Empties every table the service reads, so the counts reflect only the rows seeded here,
        // whatever earlier runs left behind.
        for (String table : new String[] { "T_QING_OPERATION_RECORD", "T_QING_PUBLISH", "T_QING_PUB_EMAIL_CONF",
                "T_QING_PUB_EMAIL_SEND_LOG", "T_QING_PUSH_CONFIG_INFO", "T_QING_PUSH_RECORD", "T_QING_PUB_LAPP_CONFIG" }) {
            sql("DELETE FROM " + table);
        }
        sql("INSERT INTO T_QING_PUB_LAPP_CONFIG (FID, FAPPTYPE, FORDERID) VALUES ('A1', 'yzj', 1)");
        publish("P1", "Sales", "path1", "1", ADMIN);
        // The name carries a 36-character suffix; the per-item test expects this publish listed as
        // plain "Lapp".
        publish("P2", "Lapp" + "0123456789abcdef0123456789abcdef0123", "lightapp", "2", USER);
        // P3 and P4 are the publishes produced by EC1 and LC1, which the send log and push record
        // below link to them. The per-item views are therefore expected to show EC1 and LC1 in
        // their place.
        publish("P3", "EmailSnap", "x", "6", ADMIN);
        publish("P4", "LappSnap", "y", "2", ADMIN);
        // Created by the preset user 100000, so a non-admin viewer is expected not to see the
        // record on it.
        publish("P5", "Preset", "path5", "1", "100000");
        // The name rule is stored as the bytes of an XML fragment; the per-item test expects its
        // name attribute, Weekly, as the item name.
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FNAMERULE, FUSERID, FCREATETIME, FPUBLISHSOURCETYPE) VALUES (?, ?, ?, ?, ?)",
                "EC1", "<NameRule name=\"Weekly\" type=\"fixed\"/>".getBytes(StandardCharsets.UTF_8), ADMIN, IN_RANGE, "subject");
        sql("INSERT INTO T_QING_PUB_EMAIL_SEND_LOG (FID, FCONFIGID, FPUBLISHID) VALUES ('L1', 'EC1', 'P3')");
        // The name rule "date" is expected to turn Daily into "Daily-系统日期" in the per-item list.
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FNAME, FNAMERULE, FUSERID, FCREATETIME, FSOURCETYPE) VALUES (?, ?, ?, ?, ?, ?)",
                "LC1", "Daily", "date", ADMIN, IN_RANGE, "dashboard");
        sql("INSERT INTO T_QING_PUSH_RECORD (FID, FCONFIGID, FPUBLISHID, FUSERID) VALUES ('R1', 'LC1', 'P4', '1001')");
        // Eight in-range records for 1001 spread over P1 to P5, followed by two in-range records
        // for 1002, both on P1.
        record(ADMIN, "P1", "0", IN_RANGE);
        record(ADMIN, "P1", "0", IN_RANGE);
        record(ADMIN, "P1", "2", IN_RANGE);
        record(ADMIN, "P1", "1", IN_RANGE);
        record(ADMIN, "P2", "0", IN_RANGE);
        record(ADMIN, "P3", "0", IN_RANGE);
        record(ADMIN, "P4", "3", IN_RANGE);
        record(ADMIN, "P5", "0", IN_RANGE);
        // Dated 2025, before START, so no query below may count it.
        record(ADMIN, "P1", "0", Timestamp.valueOf("2025-06-01 10:00:00"));
        record(USER, "P1", "0", IN_RANGE);
        record(USER, "P1", "4", IN_RANGE);
    }

    /**
     * Every publish shares the IN_RANGE creation time and the source "subject".
     */
    private static void publish(String id, String name, String path, String type, String creator) throws Exception {
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE) VALUES (?, ?, ?, ?, ?, ?, ?)",
                id, name, path, type, creator, IN_RANGE, "subject");
    }

    /**
     * Each call takes the next OR id, so the order of the record calls fixes the ids.
     */
    private static void record(String user, String source, String type, Timestamp time) throws Exception {
        sql("INSERT INTO T_QING_OPERATION_RECORD (FID, FSOURCEID, FUSERID, FOPERATIONTIME, FOPERATIONTYPE) VALUES (?, ?, ?, ?, ?)",
                "OR" + (++recordId), source, user, time, type);
    }

    /**
     * The defaults come first and the caller's pairs after them. Tests that repeat targetPage or
     * pageSize expect the later value to win: page 2 of size 1 returns only the second user. The
     * reply's toString serves as the assertion message, so a failure shows the server's error.
     */
    private static Map<String, Object> call(String method, String user, String... params) throws Exception {
        List<String> all = new ArrayList<String>();
        for (String param : new String[] { "startTime", START, "endTime", END, "timeZone", "", "targetPage", "1",
                "pageSize", "20" }) {
            all.add(param);
        }
        for (String param : params) {
            all.add(param);
        }
        Map<String, Object> reply = post("AccessAnalysisService", method, user, all.toArray(new String[0]));
        assertEquals(reply.toString(), Boolean.TRUE, reply.get("success"));
        return (Map<String, Object>) reply.get("data");
    }

    /**
     * The page map has its own data key holding the row list, separate from the reply's data.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rowsOf(Map<String, Object> page) {
        return (List<Map<String, Object>>) page.get("data");
    }

    /**
     * A JSON number may come back as any Number subtype, so it is compared through intValue.
     */
    private static int number(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).intValue();
    }

    @Test
    public void countsPerUserAreSortedPagedAndNamed() throws Exception {
        // Both users have in-range records, so totalRow is 2 and sorting by total descending puts
        // 1001 first.
        Map<String, Object> page = call("getNumberOfOperationsByAggUser", ADMIN, "userIds", "[]", "field", "QING_TOTAL",
                "order", "DESC");
        assertEquals(2, number(page, "totalRow"));
        Map<String, Object> first = rowsOf(page).get(0);
        assertEquals("Alice(alice)", first.get("userName"));
        assertEquals(5, number(first, "visit"));
        assertEquals(1, number(first, "export"));
        assertEquals(1, number(first, "print"));
        assertEquals(7, number(first, "total"));

        // With one row per page, page 2 holds only the second user.
        Map<String, Object> second = call("getNumberOfOperationsByAggUser", ADMIN, "userIds", "[]", "field",
                "QING_TOTAL", "order", "DESC", "targetPage", "2", "pageSize", "1");
        assertEquals(1, rowsOf(second).size());
        assertEquals("Bob(bob)", rowsOf(second).get(0).get("userName"));

        // userIds limits the rows to the listed ids, while the empty array above returned both
        // users.
        Map<String, Object> chosen = call("getNumberOfOperationsByAggUser", ADMIN, "userIds", "[\"1002\"]", "field",
                "QING_TOTAL", "order", "DESC");
        assertEquals(1, number(chosen, "totalRow"));
        // 1002 created one publish, P2, and its row counts it under publish.
        assertEquals(1, number(rowsOf(chosen).get(0), "publish"));
    }

    @Test
    public void aUserOutsideTheAdminRoleDoesNotSeePresetPublishes() throws Exception {
        // Bob sees 1001's figures without the record on P5, which the preset user created, so the
        // total of 7 becomes 6.
        Map<String, Object> page = call("getNumberOfOperationsByAggUser", USER, "userIds", "[\"1001\"]", "field",
                "QING_TOTAL", "order", "DESC");
        assertEquals(6, number(rowsOf(page).get(0), "total"));
    }

    @Test
    public void oneUsersItemsIncludeTimedPushConfigs() throws Exception {
        // Sorted by id, the items are EC1, LC1, P1, P2 and P5, since EC1 and LC1 replace P3 and
        // P4.
        Map<String, Object> page = call("getNumberOfOperationsBySingleUserAggPublish", ADMIN, "userId", ADMIN, "field",
                "FID", "order", "ASC");
        assertEquals(5, number(page, "totalRow"));
        List<Map<String, Object>> rows = rowsOf(page);
        assertEquals("EC1", rows.get(0).get("id"));
        assertEquals("Weekly", rows.get(0).get("pubName"));
        assertEquals("emailTimedPush", rows.get(0).get("pubPath"));
        assertEquals("LC1", rows.get(1).get("id"));
        assertEquals("Daily-系统日期", rows.get(1).get("pubName"));
        // LC1's count comes from the one record on P4, reached through push record R1.
        assertEquals(1, number(rows.get(1), "print"));
        assertEquals("P1", rows.get(2).get("id"));
        assertEquals(3, number(rows.get(2), "total"));
        // The 36-character suffix of P2's name is expected to be dropped.
        assertEquals("Lapp", rows.get(3).get("pubName"));
    }

    @Test
    public void oneUsersRecordsOfOneType() throws Exception {
        // operationType narrows the list to one type, and only one in-range record of 1001 has
        // type "2".
        Map<String, Object> page = call("getOperationRecordBySingleUserAndOperationType", ADMIN, "userId", ADMIN,
                "operationType", "2", "field", "OPERATIONTIME", "order", "DESC");
        assertEquals(1, number(page, "totalRow"));
        assertEquals("P1", rowsOf(page).get(0).get("sourceId"));

        // Omitting operationType lifts the type filter; 1001 is then expected to have seven
        // records in the window.
        Map<String, Object> all = call("getOperationRecordBySingleUserAndOperationType", ADMIN, "userId", ADMIN,
                "field", "OPERATIONTIME", "order", "DESC");
        assertEquals(7, number(all, "totalRow"));

        // Seven rows at five per page leave two rows on page 2.
        Map<String, Object> lastPage = call("getOperationRecordBySingleUserAndOperationType", ADMIN, "userId", ADMIN,
                "field", "OPERATIONTIME", "order", "DESC", "targetPage", "2", "pageSize", "5");
        assertEquals(2, rowsOf(lastPage).size());
    }

    @Test
    public void selectedItemsResolveTimedPushConfigsThroughTheirLogs() throws Exception {
        // selectedValue is a JSON array of id and pathType pairs. EC1 comes with pathType
        // emailTimedPush, so it is resolved through its send log to P3.
        Map<String, Object> page = call("getNumberOfOperationsByAggPublish", ADMIN, "selectedValue",
                "[{\"id\":\"EC1\",\"pathType\":\"emailTimedPush\"},{\"id\":\"P1\",\"pathType\":\"path1\"}]",
                "field", "FID", "order", "ASC");
        assertEquals(2, number(page, "totalRow"));
        assertEquals("EC1", rowsOf(page).get(0).get("id"));
        // EC1's creator is taken from the config's owner, 1001.
        assertEquals("Alice(alice)", rowsOf(page).get(0).get("creatorName"));
        // P1 here sums the records of both users, unlike the single-user view where its total was
        // 3.
        assertEquals(5, number(rowsOf(page).get(1), "total"));

        // An empty selection returns all five items.
        Map<String, Object> everything = call("getNumberOfOperationsByAggPublish", ADMIN, "selectedValue", "[]",
                "field", "FID", "order", "ASC");
        assertEquals(5, number(everything, "totalRow"));
    }

    @Test
    public void usersAndRecordsOfOneItem() throws Exception {
        // pubPath lappTimedPush marks LC1 as a light-app push config, so its users come from the
        // records on P4 linked by R1.
        Map<String, Object> users = call("getNumberOfOperationsBySinglePublishAggUser", ADMIN, "id", "LC1", "pubPath",
                "lappTimedPush", "field", "QING_TOTAL", "order", "DESC");
        assertEquals(1, number(users, "totalRow"));
        assertEquals(1, number(rowsOf(users).get(0), "print"));

        Map<String, Object> records = call("getOperationRecordBySinglePublishAndOperationType", ADMIN, "id", "P1",
                "pubPath", "path1", "field", "OPERATIONTIME", "order", "DESC");
        // The 2025 record on P1 lies outside START..END and stays out of this count.
        assertEquals(5, number(records, "totalRow"));

        // Limited to 1002's two records on P1.
        Map<String, Object> mine = call("getOperationRecordByUserAndPublish", ADMIN, "id", "P1", "pubPath", "path1",
                "userId", USER, "field", "OPERATIONTIME", "order", "DESC");
        assertEquals(2, number(mine, "totalRow"));
    }

    @Test
    public void everyViewExportsToExcel() throws Exception {
        // Saves an analysis name for P2 before exporting; the per-item sheet is expected to list
        // P2 under that name.
        QingTestServer.saveLappAnalysis("P2", "Phone sales");
        // Row k holds the extra parameters of the view whose exportData index is k. The order
        // matters, because names.get(2) and names.get(0) later open specific sheets.
        String[][] kinds = {
                { "userIds", "[]", "field", "QING_TOTAL" },
                { "userId", ADMIN, "field", "OPERATIONTIME" },
                { "userId", ADMIN, "field", "FID" },
                { "selectedValue", "[]", "field", "FID" },
                { "id", "P1", "pubPath", "path1", "field", "OPERATIONTIME" },
                { "id", "P1", "pubPath", "path1", "field", "QING_TOTAL" },
                { "id", "P1", "pubPath", "path1", "userId", ADMIN, "field", "OPERATIONTIME" } };
        List<String> names = new ArrayList<String>();
        for (int kind = 0; kind < kinds.length; kind++) {
            // Unlike call, an export request has no paging. tableHeads lists the sheet's columns
            // and headAndFieldMapping maps each heading to a row field.
            List<String> params = new ArrayList<String>(Arrays.asList("exportData", String.valueOf(kind), "startTime",
                    START, "endTime", END, "timeZone", "", "order", "ASC", "tableHeads", "[\"Name\",\"Total\"]",
                    "headAndFieldMapping", "{\"Name\":\"pubName\",\"Total\":\"qing_total\"}"));
            params.addAll(Arrays.asList(kinds[kind]));
            Map<String, Object> reply = post("AccessAnalysisService", "exportExcel", ADMIN, params.toArray(new String[0]));
            assertEquals(reply.toString(), Boolean.TRUE, reply.get("success"));
            // A successful export replies with the file name, which sheet looks up under the
            // export folder of the file store.
            names.add((String) reply.get("data"));
        }
        Sheet perItem = sheet(names.get(2));
        // getLastRowNum is zero-based, so 5 means one heading row plus the five items.
        assertEquals(5, perItem.getLastRowNum());
        List<String> itemNames = new ArrayList<String>();
        for (int row = 1; row <= perItem.getLastRowNum(); row++) {
            itemNames.add(perItem.getRow(row).getCell(0).getStringCellValue());
        }
        assertTrue(itemNames.toString(), itemNames.contains("Phone sales"));
        Sheet perUser = sheet(names.get(0));
        // The last row of the per-user sheet is expected to read "9" in its Total column, stored
        // as text.
        assertEquals("9", perUser.getRow(perUser.getLastRowNum()).getCell(1).getStringCellValue());
    }

    @Test
    public void anExportWithoutRowsIsRefused() throws Exception {
        // A window of 0 to 1000 ms holds none of the seeded records, so the export is refused with
        // error code 801001.
        Map<String, Object> reply = post("AccessAnalysisService", "exportExcel", ADMIN, "exportData", "0", "userIds", "[]",
                "startTime", "0", "endTime", "1000", "timeZone", "", "field", "QING_TOTAL", "order", "ASC",
                "tableHeads", "[\"Name\"]", "headAndFieldMapping", "{\"Name\":\"userName\"}");
        assertFalse((Boolean) reply.get("success"));
        assertEquals(801001, ((Number) reply.get("errorCode")).intValue());
    }

    /**
     * The workbook is fully loaded before the stream is closed in finally, so the returned sheet
     * stays readable.
     */
    private static Sheet sheet(String fileName) throws Exception {
        FileInputStream in = new FileInputStream(new File(new File(QingTestServer.getFileStore(), "export"), fileName));
        try {
            return WorkbookFactory.create(in).getSheetAt(0);
        } finally {
            in.close();
        }
    }

    @Test
    public void permissionComesFromTheUserDirectory() throws Exception {
        assertEquals(Boolean.TRUE, post("AccessAnalysisService", "checkPermission", ADMIN, "appID", "qing").get("data"));
        assertEquals(Boolean.FALSE, post("AccessAnalysisService", "checkPermission", USER, "appID", "qing").get("data"));
        // 424242 is a user id seeded nowhere, and it is refused like the non-admin.
        assertEquals(Boolean.FALSE, post("AccessAnalysisService", "checkPermission", "424242", "appID", "qing").get("data"));
    }

    @Test
    public void aBadParameterRepliesWithTheErrorJson() throws Exception {
        // Posted directly, because call would assert success. startTime and timeZone are left out,
        // so the reply fails and carries errorMsg.
        Map<String, Object> reply = post("AccessAnalysisService", "getNumberOfOperationsByAggUser", ADMIN, "userIds", "[]",
                "endTime", END, "targetPage", "1", "pageSize", "20");
        assertFalse((Boolean) reply.get("success"));
        assertTrue(reply.containsKey("errorMsg"));
    }
}
