/*
 * Checks the hand-over service, which moves one user's subject and what depends on it to another
 * user. It works mostly through HTTP posts to the test server and direct SQL reads of the outcome.
 * Before each test it empties every involved table and rebuilds the scene in the class comment;
 * the email sender is written through EmailSenderDao, so its password is stored encrypted.
 * handOver posts a hand-over to Alice made by the given caller, data unwraps a successful reply,
 * and value and values read columns with plain JDBC. Tests check owners, names, schedule jobs,
 * hand-over records and messages, or, after refused and over-quota calls, that nothing moved.
 */
package com.dornemex.bos.qing.manage.handover;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.post;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.manage.handover.domain.HandlerOverMessageDomain;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.publish.target.email.dao.EmailSenderDao;
import com.dornemex.bos.qing.publish.target.email.model.EmailSendTypeEnum;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.email.util.RSAUtils;
import com.dornemex.bos.qing.util.JsonUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Handing Bob's (1002) content over to Alice (1001, a Qing admin) through the running server.
 * Bob owns subject "Orders" in his group "Sales", with a centre publish, a light-app publish, an
 * email push and a light-app push (both scheduled), files and schemas; Alice already has a
 * subject "Orders" in her own group "Sales" and a centre publish named like Bob's.
 */
public class HandOverServiceTest {

    private static final String ADMIN = "1001";
    private static final String BOB = "1002";
    /**
     * The hand-over item for Bob's subject T1 in group G1, in the form that handOvers and
     * queryHandOverRecords take inside a JSON array.
     */
    private static final String ORDERS = "{\"sourceId\":\"T1\",\"sourceName\":\"Orders\",\"sourcePathName\":\"Sales\","
            + "\"sourcePathId\":\"G1\",\"sourceType\":\"0\",\"sourceCreatorId\":\"" + BOB + "\"}";

    @Before
    public void rows() throws Exception {
        clear("T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_PUBLISH", "T_QING_CENTER", "T_QING_CENTER_RELATION",
                "T_QING_PUB_EMAIL_CONF", "T_QING_PUB_EMAIL_SENDER", "T_QING_PUSH_CONFIG_INFO", "T_QING_PUSH_RECORD",
                "T_QING_FILE_RESOURCE", "T_QING_SCHEDULE_JOB", "T_QING_SASCHEMA", "T_QING_SARELATION", "T_QING_HO_OPERATION",
                "T_QING_HO_SOURCE", "T_QING_HO_PUBLISH", "T_QING_MESSAGE", "T_QING_MESSAGE_RECEIVER_REL");
        Timestamp created = Timestamp.valueOf("2026-06-01 10:00:00");
        // Both groups are named Sales: G1 is Bob's and G2 is Alice's, so a handed-over subject is
        // expected to land in G2.
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME, FUSERID) VALUES ('G1', 'Sales', ?), ('G2', 'Sales', ?)", BOB, ADMIN);
        // T9 gives Alice her own Orders, so T1 must be renamed when it arrives.
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FCREATEDATE) VALUES"
                + " ('T1', 'Orders', '0', ?, 'G1', ?), ('T2', 'Board', '1', ?, 'G1', ?), ('T9', 'Orders', '0', ?, 'G2', ?)",
                BOB, created, BOB, created, ADMIN, created);
        sql("INSERT INTO T_QING_CENTER (FID, FNAME) VALUES ('C1', 'Finance')");
        sql("INSERT INTO T_QING_CENTER_RELATION (FID, FCENTERID) VALUES ('CR1', 'C1')");
        publish("pub_p1", "Orders report", "CR1", "1", BOB, "subject", "T1");
        publish("pub_p2", "Orders app", "lightapp", "2", BOB, "subject", "T1");
        // pub_p3 has source extreport and pub_p4 is produced by push LC1 through R1; neither is
        // expected in the list of what Bob can hand over.
        publish("pub_p3", "Bill report", "CR1", "1", BOB, "extreport", "bill1");
        publish("pub_p4", "Daily-20260601", "LC1", "2", BOB, "subject", "T1");
        // Alice's publish carries the same name and centre path as pub_p1, which forces a rename.
        publish("pub_p9", "Orders report", "CR1", "1", ADMIN, "subject", "T9");
        EmailSenderVO sender = new EmailSenderVO();
        sender.setUserId(BOB);
        sender.setName("Push");
        sender.setAccount("push@example.com");
        sender.setPwd(RSAUtils.encryptByPublicKey("secret", EmailSenderVO.RSAPUBLICENCRYPT));
        sender.setSmtpHost("localhost");
        sender.setSendType(EmailSendTypeEnum.smtp);
        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        // Going through the DAO supplies the generated sender id that EC1 points at below.
        String senderId = new EmailSenderDao(dbExcuter).insert(sender);
        dbExcuter.release();
        byte[] weekly = "<Schedule period=\"week\"/>".getBytes("UTF-8");
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FNAMERULE, FUSERID, FCREATETIME, FPUBLISHSOURCETYPE, FTAGID, FSENDERID,"
                + " FSCHEDULE, FSCHEDULESWITCH) VALUES ('EC1', ?, ?, ?, 'subject', 'T1', ?, ?, TRUE)",
                "<NameRule name=\"Weekly\" type=\"fixed\"/>".getBytes("UTF-8"), BOB, created, senderId, weekly);
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FNAME, FUSERID, FCREATETIME, FSOURCETYPE, FTAGID, FSCHEDULE, FOPENSCHEDULE)"
                + " VALUES ('LC1', 'Daily', ?, ?, 'subject', 'T1', ?, TRUE)", BOB, created, weekly);
        sql("INSERT INTO T_QING_PUSH_RECORD (FID, FCONFIGID, FPUBLISHID, FUSERID) VALUES ('R1', 'LC1', 'pub_p4', ?)", BOB);
        // Each push config has a schedule job keyed by its own id, with job type old and a far-off
        // next run. Hand-over is expected to give these jobs to Alice with new job types.
        for (String job : new String[] { "EC1", "LC1" }) {
            sql("INSERT INTO T_QING_SCHEDULE_JOB (FID, FUSERIDS, FJOBTYPE, FPARAMS, FSCHEDULE, FNEXTRUNTIME) VALUES (?, ?, 'old', '{}', ?, ?)",
                    job, BOB, weekly, Timestamp.valueOf("2099-01-01 00:00:00"));
        }
        // The file sizes 100 and 50 add up to 150, which exceeds the limit of 120 set in the quota
        // test.
        sql("INSERT INTO T_QING_FILE_RESOURCE (FFROMID, FUSERID, FFROMTYPE, FFILESIZE) VALUES ('T1', ?, 'THEME', 100), ('pub_p1', ?, 'PUBLISHED', 50)",
                BOB, BOB);
        // pub_p1 has two schemas named view. SP2 is already related to Alice, so handing SP1 over
        // clashes with it.
        sql("INSERT INTO T_QING_SASCHEMA (FID, FBIZTAG, FSCHEMANAME) VALUES ('SA1', 'T1', 'subject view'), ('SP1', 'pub_p1', 'view'), ('SP2', 'pub_p1', 'view')");
        sql("INSERT INTO T_QING_SARELATION (FID, FSCHEMAID, FUSERID) VALUES ('R1', 'SA1', ?), ('R2', 'SP1', ?), ('R3', 'SP2', ?)",
                BOB, BOB, ADMIN);
    }

    private static void publish(String id, String name, String path, String type, String creator, String source, String tag)
            throws Exception {
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                id, name, path, type, creator, Timestamp.valueOf("2026-06-01 10:00:00"), source, tag);
    }

    /**
     * The generic cast lets each caller assign the result to the type it expects; the reply text
     * serves as the failure message.
     */
    @SuppressWarnings("unchecked")
    private static <T> T data(Map<String, Object> reply) {
        assertEquals(reply.toString(), Boolean.TRUE, reply.get("success"));
        return (T) reply.get("data");
    }

    /**
     * toUserId is always Alice and pub_p2 is mapped to the app type yzj. The reply's data lists
     * the light-app publish ids that were handed over.
     */
    private static Map<String, Object> handOver(String userId, String... items) throws Exception {
        return post("HandOverService", "handOver", userId, "handOvers", JsonUtil.encodeToString(Arrays.asList(items)),
                "toUserId", ADMIN, "publishedRuntimeUrl", "http://qing/run", "paramPathPrefix", "/qing",
                "publishAppTypeMap", "{\"pub_p2\":\"yzj\"}");
    }

    /**
     * First column of the first row, or null when there are no rows.
     */
    private static String value(String sql, Object... params) throws Exception {
        List<String> values = values(sql, params);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Reads column 1 of every row as a string on a fresh connection, so it sees what the server
     * has committed.
     */
    private static List<String> values(String sql, Object... params) throws Exception {
        Connection conn = DriverManager.getConnection(QingTestServer.DB_URL);
        try {
            PreparedStatement statement = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            ResultSet rs = statement.executeQuery();
            List<String> values = new ArrayList<String>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        } finally {
            conn.close();
        }
    }

    @Test
    public void listsWhatTheOwnerCanHandOverWithoutBillsAndPushMadePublishes() throws Exception {
        // Alice, as admin, lists Bob's content; the subject itself has no pubId, hence the null.
        List<Map<String, Object>> items = data(post("HandOverService", "queryDataByUserId", ADMIN, "userId", BOB));
        List<Object> pubIds = new ArrayList<Object>();
        for (Map<String, Object> item : items) {
            pubIds.add(item.get("pubId"));
        }
        // pub_p3 and pub_p4 are left out, and the size check catches duplicates that the set would
        // hide.
        assertEquals(new HashSet<Object>(Arrays.asList(null, "pub_p1", "pub_p2", "EC1", "LC1")), new HashSet<Object>(pubIds));
        assertEquals(5, items.size());
    }

    @Test
    public void handOverMovesAllIntoTheRecipientsSameNamedGroupRenamingClashes() throws Exception {
        // Among the handed-over items only pub_p2 is a light-app publish.
        List<String> lappIds = data(handOver(ADMIN, ORDERS));
        assertEquals(Arrays.asList("pub_p2"), lappIds);
        // Three one-column selects joined by UNION ALL read T1's owner, group and name as one
        // list. The expected values are Alice, her Sales group G2, and Orders_1, because she
        // already had an Orders there.
        assertEquals(Arrays.asList(ADMIN, "G2", "Orders_1"), values("SELECT FUSERID FROM T_QING_THEME WHERE FID = 'T1' UNION ALL "
                + "SELECT FTHEMEGROUPID FROM T_QING_THEME WHERE FID = 'T1' UNION ALL SELECT FNAME FROM T_QING_THEME WHERE FID = 'T1'"));
        // The name clashes with Alice's pub_p9, so pub_p1 gets the _1 suffix.
        assertEquals("Orders report_1", value("SELECT FNAME FROM T_QING_PUBLISH WHERE FID = 'pub_p1' AND FCREATORID = ?", ADMIN));
        assertEquals(ADMIN, value("SELECT FCREATORID FROM T_QING_PUBLISH WHERE FID = 'pub_p2'"));
        // The name clashes with SP2's view, which is already Alice's.
        assertEquals("view_1", value("SELECT FSCHEMANAME FROM T_QING_SASCHEMA WHERE FID = 'SP1'"));
        assertEquals(Arrays.asList(ADMIN, ADMIN, ADMIN), values("SELECT FUSERID FROM T_QING_SARELATION ORDER BY FID"));
        assertEquals(Arrays.asList(ADMIN, ADMIN), values("SELECT FUSERID FROM T_QING_FILE_RESOURCE"));
        // Alice had no sender before, so the config is expected to point at a sender row that she
        // now owns.
        String aliceSender = value("SELECT FID FROM T_QING_PUB_EMAIL_SENDER WHERE FUSERID = ?", ADMIN);
        assertEquals("the owner's sender is copied to the recipient", aliceSender,
                value("SELECT FSENDERID FROM T_QING_PUB_EMAIL_CONF WHERE FID = 'EC1' AND FUSERID = ?", ADMIN));
        assertEquals(ADMIN, value("SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO WHERE FID = 'LC1'"));
        assertEquals(ADMIN, value("SELECT FUSERID FROM T_QING_PUSH_RECORD WHERE FID = 'R1'"));
        // The old jobs become Alice's with job types set per push kind, listed by id: EC1, then
        // LC1.
        assertEquals(Arrays.asList("emailPublishExecute", "pushExecute"),
                values("SELECT FJOBTYPE FROM T_QING_SCHEDULE_JOB WHERE FUSERIDS = ? ORDER BY FID", ADMIN));
        assertEquals(Arrays.asList("Orders_1"), values("SELECT FSOURCENEWNAME FROM T_QING_HO_SOURCE"));
        assertEquals(Arrays.asList("EC1", "LC1", "pub_p1", "pub_p2"), values("SELECT FPUBID FROM T_QING_HO_PUBLISH ORDER BY FPUBID"));
        // The expected titles are exact: Alice's names three items and gives a count, and Bob's
        // ends by naming Alice as the recipient.
        assertEquals("轻分析管理员“Alice”向您移交了“Orders_1”、“Orders report”、“Weekly”等4项内容", value("SELECT M.FTITLE FROM"
                + " T_QING_MESSAGE M JOIN T_QING_MESSAGE_RECEIVER_REL R ON R.FMESSAGEID = M.FID WHERE R.FRECEVIERID = ?", ADMIN));
        assertTrue(value("SELECT M.FTITLE FROM T_QING_MESSAGE M JOIN T_QING_MESSAGE_RECEIVER_REL R ON R.FMESSAGEID = M.FID"
                + " WHERE R.FRECEVIERID = ?", BOB).endsWith("移交给了“Alice”"));
    }

    @Test
    public void recordsOfASourceAndOfAPublishAreListedNewestFirst() throws Exception {
        data(handOver(ADMIN, ORDERS));
        // The pause keeps the two hand-overs' times apart, so the newest-first order is decided.
        Thread.sleep(5);
        // The second hand-over sends T1 back to Bob, with the creator inside the item changed to
        // Alice.
        data(post("HandOverService", "handOver", ADMIN, "handOvers", JsonUtil.encodeToString(Arrays.asList(
                ORDERS.replace("\"" + BOB + "\"", "\"" + ADMIN + "\""))), "toUserId", BOB, "publishAppTypeMap", "{}"));
        List<Map<String, Object>> records = data(post("HandOverService", "queryHandOverRecords", ADMIN, "handOver",
                JsonUtil.encodeToString(Arrays.asList(ORDERS))));
        assertEquals(2, records.size());
        // Newest first: the return to Bob comes before the move away from him.
        assertEquals(BOB, records.get(0).get("toUserId"));
        assertEquals(BOB, records.get(1).get("fromUserId"));
        // sourceType 3 with pubType PUBLISH asks for pub_p1's records instead of the subject's,
        // and pub_p1 moved both times.
        List<Map<String, Object>> publishRecords = data(post("HandOverService", "queryHandOverRecords", ADMIN, "handOver",
                JsonUtil.encodeToString(Arrays.asList("{\"sourceType\":\"3\",\"pubId\":\"pub_p1\",\"pubType\":\"PUBLISH\"}"))));
        assertEquals(2, publishRecords.size());
    }

    @Test
    public void messageDetailGivesTheUnreadHandOverOfThatMessageAndMarksOnlyItRead() throws Exception {
        data(handOver(ADMIN, ORDERS));
        String messageId = value("SELECT FMESSAGEID FROM T_QING_MESSAGE_RECEIVER_REL WHERE FRECEVIERID = ?", ADMIN);
        // M2 copies the message's business id, type and send date and gets its own unread receiver
        // row for Alice. The detail query must therefore pick records by message id, not by
        // business id alone.
        sql("INSERT INTO T_QING_MESSAGE (FID, FBIZID, FBIZTYPE, FSENDDATE) SELECT 'M2', FBIZID, FBIZTYPE, FSENDDATE FROM T_QING_MESSAGE WHERE FID = ?",
                messageId);
        sql("INSERT INTO T_QING_MESSAGE_RECEIVER_REL (FID, FMESSAGEID, FRECEVIERID, FISREAD) VALUES ('MR2', 'M2', ?, '0')", ADMIN);
        MessagePO messagePO = new MessagePO();
        messagePO.setMessageId(messageId);
        messagePO.setSendDate(new Timestamp(System.currentTimeMillis()));
        QingContext context = new QingContext();
        context.setUserId(ADMIN);
        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        try {
            // The domain is called directly, not over HTTP; the result goes through a JSON round
            // trip so it can be read as maps.
            Object detail = new HandlerOverMessageDomain(context, dbExcuter, new TransactionManagement(dbExcuter))
                    .queryMessageDetailById(messagePO, ADMIN);
            Map<String, Object> json = JsonUtil.decodeFromString(JsonUtil.encodeToString(detail), Map.class);
            List<Map<String, Object>> operations = (List<Map<String, Object>>) json.get("handOverRecordOperationVOS");
            assertEquals(1, operations.size());
            assertEquals(messageId, operations.get(0).get("messageId"));
            List<String> types = new ArrayList<String>();
            for (Map<String, Object> item : (List<Map<String, Object>>) operations.get(0).get("handOverRecordDatas")) {
                types.add(item.get("type") + ":" + item.get("name"));
            }
            Collections.sort(types);
            // Each handed-over item appears as type and name, under its name after the hand-over,
            // so the renamed subject and publish show their suffixes.
            assertEquals(Arrays.asList("0:Orders_1", "2:Orders app", "2:Orders report_1", "3:Daily", "3:Weekly"), types);
        } finally {
            dbExcuter.release();
        }
        // Only the receiver row of the queried message becomes read; M2 and Bob's copy stay
        // unread.
        assertEquals("1", value("SELECT FISREAD FROM T_QING_MESSAGE_RECEIVER_REL WHERE FMESSAGEID = ?", messageId));
        assertEquals("0", value("SELECT FISREAD FROM T_QING_MESSAGE_RECEIVER_REL WHERE FMESSAGEID = 'M2'"));
        assertEquals("0", value("SELECT FISREAD FROM T_QING_MESSAGE_RECEIVER_REL WHERE FRECEVIERID = ?", BOB));
    }

    @Test
    public void onlyQingAdminsMayHandOver() throws Exception {
        assertEquals(Boolean.TRUE, data(post("HandOverService", "checkHandOverManagePermission", ADMIN)));
        assertEquals(Boolean.FALSE, data(post("HandOverService", "checkHandOverManagePermission", BOB)));
        // Both the listing and the hand-over itself are refused for Bob with 1800002.
        for (Map<String, Object> reply : Arrays.asList(post("HandOverService", "queryDataByUserId", BOB, "userId", BOB),
                handOver(BOB, ORDERS))) {
            assertFalse((Boolean) reply.get("success"));
            assertEquals(1800002, ((Number) reply.get("errorCode")).intValue());
        }
        // The refused hand-over left T1 with Bob.
        assertEquals(BOB, value("SELECT FUSERID FROM T_QING_THEME WHERE FID = 'T1'"));
    }

    @Test
    public void aMoveOverTheRecipientsQuotaRollsEverythingBack() throws Exception {
        // A file-store quota of 120 is set through a system property only around this call and
        // cleared in finally, so other tests run without it.
        System.setProperty("qing.filestore.user.quota", "120");
        Map<String, Object> reply;
        try {
            reply = handOver(ADMIN, ORDERS);
        } finally {
            System.clearProperty("qing.filestore.user.quota");
        }
        // Moving Bob's 150 in file sizes to Alice exceeds 120, so the call fails with 1800006.
        assertEquals(1800006, ((Number) reply.get("errorCode")).intValue());
        // Everything is rolled back: T1 keeps its owner, group and name, pub_p1 keeps its name,
        // and the files and schema relations stay Bob's. No hand-over operation or message is
        // written either.
        assertEquals(Arrays.asList(BOB, "G1", "Orders"), values("SELECT FUSERID FROM T_QING_THEME WHERE FID = 'T1' UNION ALL "
                + "SELECT FTHEMEGROUPID FROM T_QING_THEME WHERE FID = 'T1' UNION ALL SELECT FNAME FROM T_QING_THEME WHERE FID = 'T1'"));
        assertEquals("Orders report", value("SELECT FNAME FROM T_QING_PUBLISH WHERE FID = 'pub_p1' AND FCREATORID = ?", BOB));
        assertEquals(Arrays.asList(BOB, BOB), values("SELECT FUSERID FROM T_QING_FILE_RESOURCE"));
        assertEquals(BOB, value("SELECT FUSERID FROM T_QING_SARELATION WHERE FID = 'R1'"));
        assertEquals("0", value("SELECT COUNT(*) FROM T_QING_HO_OPERATION"));
        assertEquals("0", value("SELECT COUNT(*) FROM T_QING_MESSAGE"));
        // The EC1 job is not given to Alice.
        assertNotEquals(ADMIN, value("SELECT FUSERIDS FROM T_QING_SCHEDULE_JOB WHERE FID = 'EC1'"));
    }
}
