/*
 * Calls LappService methods through the running test server as user 1001 or 1002. LappRows.call
 * fails the test on any unsuccessful reply, so post is used where a refusal is expected. Each test
 * starts from LappRows.reset, so theme T1 in group G1 with its extracted data is present. Each
 * test then seeds publishes, permissions and push records by direct SQL and checks both the reply
 * data and the rows left in the push, publish, schema and schedule-job tables. Numbers in replies
 * arrive as Double, so numeric expectations are written with a decimal point.
 */
package com.dornemex.bos.qing.publish.target.lapp;

import static com.dornemex.bos.qing.QingTestServer.getFileStore;
import static com.dornemex.bos.qing.QingTestServer.getLightApp;
import static com.dornemex.bos.qing.QingTestServer.post;
import static com.dornemex.bos.qing.QingTestServer.saveLappAnalysis;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.BOOK;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.call;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.column;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.config;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.publish;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.robots;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.saveConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.publish.exception.ErrorCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * The light-app service (LappService) through the running server, as Alice (1001) and Bob (1002).
 */
@SuppressWarnings("unchecked")
public class LappServiceTest {

    /**
     * A month period, used where a job row is only inspected and never waited on, unlike the
     * per-second cron of the scheduled-job tests.
     */
    private static final String MONTHLY = "{\"period\":\"month\"}";

    @Before
    public void rows() throws Exception {
        LappRows.reset();
    }

    /**
     * An unchecked cast of decoded reply data; a reply that is not a map fails only where an entry
     * is read.
     */
    private static Map<String, Object> map(Object data) {
        return (Map<String, Object>) data;
    }

    /**
     * True when the query returns no rows, used to assert that deletions happened.
     */
    private static boolean none(String query, Object... params) throws Exception {
        return column(query, params).isEmpty();
    }

    @Test
    public void exportSquareImgDrawsTheCardIntoTheExportFolder() throws Exception {
        // The reply is a bare file name, resolved against the export folder of the file store; the
        // image must measure exactly the requested 300 by 150.
        String fileName = (String) call("exportSquareImg", "1001", "modelWrapper", "{\"squareModel\":" + BOOK + "}",
                "width", "300", "height", "150");
        BufferedImage image = ImageIO.read(new File(new File(getFileStore(), "export"), fileName));
        assertEquals(Arrays.asList(300, 150), Arrays.asList(image.getWidth(), image.getHeight()));
    }

    @Test
    public void publishedSchemaOperationsAndSource() throws Exception {
        publish("pub_1", "Orders app", "1001");
        // With value 2 stored for type user, the test expects non-owner 1002 to get only
        // analysis_timepush while owner 1001 also keeps card_timepush.
        sql("INSERT INTO T_QING_PUB_OPER_PERMISSIONS (FID, FPUBLISHID, FTYPE, FNOOPERAUTHVALUE) VALUES ('O1', 'pub_1', 'user', 2)");
        Map<String, Object> schema = map(call("loadLappSchema", "1001", "publishId", "pub_1"));
        // The schema id is S followed by the publish id, as LappRows.publish writes it.
        assertEquals("Spub_1", schema.get("schemaId"));
        assertEquals(1, ((List<?>) map(schema.get("modelBook")).get("pages")).size());
        assertEquals(Arrays.asList("analysis_timepush"), map(call("loadLappSchemaWithOper", "1002", "publishId", "pub_1")).get("operation"));
        assertEquals(Arrays.asList("analysis_timepush", "card_timepush"),
                map(call("loadLappSchemaWithOper", "1001", "publishId", "pub_1")).get("operation"));

        Map<String, Object> source = map(call("getPublishedDataSourceInfo", "1001", "publishId", "pub_1", "tag", "T1"));
        // The names come from theme T1 and its group G1, and carryData true comes from FCARRYDATA
        // 1 in the publish row.
        assertEquals(Arrays.asList("Orders", "Sales", true), Arrays.asList(source.get("publishSourceName"),
                source.get("publishSourceGroupName"), source.get("carryData")));
        assertTrue(((String) call("getExtractDataTime", "1001", "tag", "T1")).startsWith("2026-06-01"));
        // An unknown theme yields null data instead of a failed reply.
        assertNull(call("getExtractDataTime", "1001", "tag", "T9"));
        // An unknown publish makes the call fail, so post is used to read success without the
        // assertion in call.
        assertEquals(Boolean.FALSE, post("LappService", "loadLappSchema", "1001", "publishId", "pub_9").get("success"));
    }

    @Test
    public void publishInfos() throws Exception {
        // The names make an ascending sort by name reverse the insertion order: A orders (pub_2)
        // must come first.
        publish("pub_1", "B orders", "1001");
        publish("pub_2", "A orders", "1001");
        sql("INSERT INTO T_QING_PUBLISH_PERMISSION (FID, FPUBLISHID, FVIEWERID, FTYPE) VALUES ('V1', 'pub_1', '1002', 1)");
        sql("INSERT INTO T_QING_PUB_OPER_PERMISSIONS (FID, FPUBLISHID, FTYPE, FNOOPERAUTHVALUE) VALUES ('O1', 'pub_1', 'user', 1)");
        Map<String, Object> info = map(call("loadPublishInfo", "1001", "publishId", "pub_1"));
        assertEquals("B orders", info.get("name"));
        assertEquals("1002", map(((List<?>) info.get("permissionInfos")).get(0)).get("viewerId"));
        // The no-operation values are keyed by permission type, and 1 comes back as a Double.
        assertEquals(1.0, map(info.get("noOperValueMap")).get("user"));

        List<Object> byIds = (List<Object>) call("loadPublishInfoByPublishIdArr", "1001", "publishIdArr", "[\"pub_2\"]");
        assertEquals("Orders", map(byIds.get(0)).get("publishSourceName"));
        List<Object> sorted = (List<Object>) call("loadAllPublishInfosByPagination", "1001", "publishIdArr", "[\"pub_1\",\"pub_2\"]",
                "sortField", "name", "sortOrder", "ASC");
        assertEquals("pub_2", map(sorted.get(0)).get("id"));
    }

    @Test
    public void thumbnailSettingsKeepASchemaCopyAndTheirJob() throws Exception {
        publish("pub_1", "Orders app", "1001");
        // Linking the publish to its schema lets the test check that saving a thumbnail stores a
        // schema copy while the content of Spub_1 stays.
        sql("UPDATE T_QING_PUBLISH SET FSCHEMAID = 'Spub_1'");
        Map<String, Object> vo = map(call("saveThumbnailInfo", "1001", "overWrite", "true", "thumbnailInfo", "{\"publishId\":\"pub_1\","
                + "\"analysisId\":\"A1\",\"apertureWidth\":320,\"apertureHeight\":240,\"schedule\":" + MONTHLY + ",\"modelBook\":" + BOOK + "}"));
        assertEquals(Boolean.TRUE, vo.get("conAvailable"));
        String schemaId = column("SELECT FSCHEMAID FROM T_QING_PUB_THUMBNAIL_INFO WHERE FID = ?", vo.get("thumbnailInfoId")).get(0);
        assertFalse(none("SELECT FSCHEMAID FROM T_QING_SASCHEMA_CONTENT WHERE FSCHEMAID = ?", schemaId));
        assertFalse(none("SELECT FSCHEMAID FROM T_QING_SASCHEMA_CONTENT WHERE FSCHEMAID = 'Spub_1'"));
        // The thumbnail job row is keyed by the analysis id A1, which is also the key that
        // updateThumbnailInfo clears.
        assertEquals("updateLappThumbnail", column("SELECT FJOBTYPE FROM T_QING_SCHEDULE_JOB WHERE FID = 'A1'").get(0));

        Map<String, Object> loaded = map(call("getThumbnailInfo", "1001", "publishId", "pub_1"));
        assertEquals(240.0, loaded.get("apertureHeight"));
        assertEquals("month", map(loaded.get("schedule")).get("period"));
        // An empty schedule object turns the thumbnail schedule off, so the job row for A1 must be
        // gone.
        call("updateThumbnailInfo", "1001", "publishName", "Orders", "thumbnailInfo", "{\"publishId\":\"pub_1\",\"analysisId\":\"A1\",\"schedule\":{}}");
        assertTrue(none("SELECT FID FROM T_QING_SCHEDULE_JOB WHERE FID = 'A1'"));
    }

    @Test
    public void robotConfigsOfEachKindKeepTheirJobInStep() throws Exception {
        // Each robot kind is paired by index with its push target type: yzj 0, wxqyh 1, dingding
        // 3. Type 2 takes user ids instead and is checked after the loop.
        String[] kinds = { "yzj", "wxqyh", "dingding" };
        int[] targets = { 0, 1, 3 };
        for (int i = 0; i < kinds.length; i++) {
            String webhook = robots().addRobot(kinds[i]);
            String id = saveConfig("1001", config(null, "Daily " + kinds[i], targets[i], MONTHLY, null, webhook));
            assertEquals("pushExecute", column("SELECT FJOBTYPE FROM T_QING_SCHEDULE_JOB WHERE FID = ?", id).get(0));

            // Each loop deletes its config at the end, so the single config of this target type is
            // this loop's one, at index 0.
            Map<String, Object> loaded = map(((List<Object>) call("loadConfigInfo", "1001", "pushTargetType", "" + targets[i])).get(0));
            Map<String, Object> model = map(loaded.get("lappSchedulePushConfigModel"));
            // The source name is the theme name Orders, looked up from tag T1; the webhook list
            // holds just the robot added above.
            assertEquals(Arrays.asList(Arrays.asList(webhook), "Orders", "0KB"),
                    Arrays.asList(loaded.get("webhookList"), model.get("sourceName"), model.get("fileSize")));

            String other = robots().addRobot(kinds[i]);
            // The update must replace the webhook list, not add to it, and must rewrite the job
            // params, which carry the config name.
            call("updateConfigInfo", "1001", "configModel", config(id, "Renamed", targets[i], MONTHLY, null, other), "paramPathPrefix", "/ctx");
            assertEquals(Arrays.asList(other), column("SELECT FWEBHOOK FROM T_QING_PUSH_CHAT_ROBOT WHERE FCONFIGID = ?", id));
            assertTrue(column("SELECT FPARAMS FROM T_QING_SCHEDULE_JOB WHERE FID = ?", id).get(0).contains("Renamed"));

            call("deleteConfigInfo", "1001", "configId", id, "pushTargetType", "" + targets[i]);
            // Each entry is a table with its key column, and appending " = ?" binds the config id,
            // so the delete must reach config, job, robot and schema rows.
            for (String table : new String[] { "T_QING_PUSH_CONFIG_INFO WHERE FID", "T_QING_SCHEDULE_JOB WHERE FID",
                    "T_QING_PUSH_CHAT_ROBOT WHERE FCONFIGID", "T_QING_PUSH_CONFIG_SCHEMA WHERE FCONFIGID" }) {
                assertTrue(table, none("SELECT * FROM " + table + " = ?", id));
            }
        }
        // Target type 2 has no webhooks; the userIds string 1001,1002 from config must come back
        // unchanged.
        saveConfig("1001", config(null, "Mission", 2, MONTHLY, null));
        assertEquals("1001,1002", map(((List<Object>) call("loadConfigInfo", "1001", "pushTargetType", "2")).get(0)).get("userIds"));
        // With openSchedule false and a schedule of JSON null, the loaded model's schedule must be
        // null.
        saveConfig("1001", config(null, "Unscheduled", 3, "null", null).replace("\"openSchedule\":true", "\"openSchedule\":false"));
        List<Object> unscheduled = (List<Object>) call("loadConfigInfo", "1001", "pushTargetType", "3");
        assertNull(map(map(unscheduled.get(0)).get("lappSchedulePushConfigModel")).get("schedule"));
    }

    @Test
    public void savingAPushOfAPublishIsRefusedWhereItsOwnerDeniesIt() throws Exception {
        // The publish belongs to 1002, and a type-user value of 1 is stored for it; as 1001 the
        // save is refused for scene Longer and accepted for scene Square.
        publish("pub_1", "Bobs app", "1002");
        sql("INSERT INTO T_QING_PUB_OPER_PERMISSIONS (FID, FPUBLISHID, FTYPE, FNOOPERAUTHVALUE) VALUES ('O1', 'pub_1', 'user', 1)");
        // Swapping the tag to pub_1 makes the push target the publish instead of theme T1.
        String config = config(null, "Daily", 3, MONTHLY, null).replace("\"T1\"", "\"pub_1\"");
        Map<String, Object> refused = post("LappService", "saveConfigInfo", "1001", "tag", "pub_1", "modelBook", BOOK,
                "thumbnailModelBook", BOOK, "configModel", config, "scene", "Longer");
        assertEquals((double) ErrorCode.PUBLISH_NO_PERMISSION, refused.get("errorCode"));
        // The refused save must leave no config row behind.
        assertTrue(none("SELECT FID FROM T_QING_PUSH_CONFIG_INFO"));
        saveConfig("1001", config, "scene", "Square");
    }

    @Test
    public void updatingThePushSchemaRechecksTheWarningRule() throws Exception {
        String id = saveConfig("1001", config(null, "Warned", 3, MONTHLY, "high"));
        // Concatenation turns both boolean columns into one text value, so a single column read
        // checks both.
        String state = "SELECT FOPENSCHEDULE || ' ' || FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ?";
        assertEquals("TRUE TRUE", column(state, id).get(0));
        Map<String, Object> loaded = map(call("loadPushSchema", "1001", "configId", id, "pushTargetType", "3"));
        assertEquals(1, ((List<?>) map(loaded.get("model")).get("pages")).size());

        // Renaming the rule to low leaves the config's warningRuleName high with no matching rule,
        // so the schedule flag and the warning status both turn false and the job row is removed.
        call("updatePushSchema", "1001", "configId", id, "pushTargetType", "3", "model", BOOK.replace("high", "low"));
        assertEquals("FALSE FALSE", column(state, id).get(0));
        assertTrue(none("SELECT FID FROM T_QING_SCHEDULE_JOB WHERE FID = ?", id));
        // The push thumbnail row's own id serves as FCONFIGID in T_QING_PUSH_CONFIG_SCHEMA, and
        // exactly one schema must exist for it.
        String thumbnailId = column("SELECT FID FROM T_QING_PUSH_THUMBNAIL_INFO WHERE FCONFIGID = ?", id).get(0);
        assertEquals(1, column("SELECT FID FROM T_QING_PUSH_CONFIG_SCHEMA WHERE FCONFIGID = ?", thumbnailId).size());
    }

    @Test
    public void pushRecordsTheirErrorsDeletionAndTheSchedule() throws Exception {
        String id = saveConfig("1001", config(null, "Daily", 3, MONTHLY, null));
        String analysisId = saveLappAnalysis("pub_1", "Daily");
        publish("pub_1", "Daily-20260601", "1001");
        sql("INSERT INTO T_QING_PUSH_RECORD (FID, FCONFIGID, FANALYSISID, FNAME, FPUSHTIME, FUSERID, FPUBLISHID) VALUES"
                + " ('R1', ?, ?, 'Daily-20260601', ?, '1001', 'pub_1')", id, analysisId, new Timestamp(System.currentTimeMillis()));
        // The log row is tied to the record through FBIZID with type ROBOT_PUSH;
        // loadPushRecordErrorInfo must return its code and message.
        sql("INSERT INTO T_QING_EXCEPTION_LOG (FID, FBIZID, FBIZTYPE, FERRORCODE, FMESSAGE) VALUES ('E1', 'R1', 'ROBOT_PUSH', 4300114, 'one failed')");

        assertEquals("R1", map(((List<Object>) call("loadAllPushRecord", "1001", "configId", id)).get(0)).get("id"));
        Map<String, Object> error = map(call("loadPushRecordErrorInfo", "1001", "pushRecordId", "R1"));
        assertEquals(Arrays.asList(4300114.0, "one failed"), Arrays.asList(error.get("errorCode"), error.get("errorMessage")));

        // Bob names Alice's record with what it holds: nothing of hers goes. Alice's delete takes
        // what each record holds, also a record whose analysis is already gone.
        call("deletePushRecord", "1002", "arrYzjPushRecordModel", "[{\"id\":\"R1\",\"configId\":\"" + id + "\",\"analysisId\":\""
                + analysisId + "\",\"publishId\":\"pub_1\"}]");
        // The record belongs to 1001, so the call by 1002 must leave R1, pub_1 and the analysis in
        // place.
        assertEquals(Arrays.asList("R1"), column("SELECT FID FROM T_QING_PUSH_RECORD"));
        assertFalse(none("SELECT FID FROM T_QING_PUBLISH WHERE FID = 'pub_1'"));
        assertEquals("pub_1", getLightApp().getAnalysis(analysisId).get("publishId"));
        // R2 points at an analysis id that does not exist and a blank publish id; deleting it must
        // not make the call fail.
        sql("INSERT INTO T_QING_PUSH_RECORD (FID, FCONFIGID, FANALYSISID, FNAME, FPUSHTIME, FUSERID, FPUBLISHID) VALUES"
                + " ('R2', ?, 'gone', 'Daily-20260602', ?, '1001', ' ')", id, new Timestamp(System.currentTimeMillis()));
        // Only ids are given here, so the service itself must find the config, analysis and
        // publish of each record.
        call("deletePushRecord", "1001", "arrYzjPushRecordModel", "[{\"id\":\"R1\"},{\"id\":\"R2\"}]");
        // A single UNION checks that no record, publish or schema row is left in any of the three
        // tables.
        assertTrue(none("SELECT FID FROM T_QING_PUSH_RECORD UNION SELECT FID FROM T_QING_PUBLISH UNION SELECT FID FROM T_QING_SASCHEMA"));
        assertNull(getLightApp().getAnalysis(analysisId));

        // Closing the schedule removes the job row; reopening it rebuilds the row with the new
        // path prefix in its params.
        call("updateScheduleState", "1001", "configId", id, "openSchedule", "false");
        assertTrue(none("SELECT FID FROM T_QING_SCHEDULE_JOB WHERE FID = ?", id));
        call("updateScheduleState", "1001", "configId", id, "openSchedule", "true", "paramPathPrefix", "/app");
        assertTrue(column("SELECT FPARAMS FROM T_QING_SCHEDULE_JOB WHERE FID = ?", id).get(0).contains("/app"));
    }

    @Test
    public void keepingRuleOfPushRecordsDropsTheOldest() throws Exception {
        String id = saveConfig("1001", config(null, "Daily", 3, MONTHLY, null));
        // Record Ri is pushed i hours before now, so R1 is the newest and R3 the oldest.
        for (int i = 1; i <= 3; i++) {
            publish("pub_" + i, "Daily " + i, "1001");
            sql("INSERT INTO T_QING_PUSH_RECORD (FID, FCONFIGID, FANALYSISID, FNAME, FPUSHTIME, FUSERID, FPUBLISHID) VALUES"
                    + " (?, ?, ' ', 'Daily', ?, '1001', ?)", "R" + i, id, new Timestamp(System.currentTimeMillis() - i * 3600000L), "pub_" + i);
        }
        // No keep rule is stored yet for target type 3, so the load returns null.
        assertNull(call("loadPushRecordConfigInfo", "1001", "pushTargetType", "3"));
        // Keeping by number with value 1 keeps only the newest record, R1, and also removes the
        // dropped records' publishes, leaving only pub_1.
        call("saveLappPushRecordConfig", "1001", "pushTargetType", "3", "strategy", "number", "value", "1");
        assertEquals("number", map(call("loadPushRecordConfigInfo", "1001", "pushTargetType", "3")).get("strategy"));
        assertEquals(Arrays.asList("R1"), column("SELECT FID FROM T_QING_PUSH_RECORD"));
        assertEquals(Arrays.asList("pub_1"), column("SELECT FID FROM T_QING_PUBLISH"));
    }

    @Test
    public void updateLappThumbnailPublishesTheImageToThePage() throws Exception {
        publish("pub_1", "Orders app", "1001");
        String analysisId = saveLappAnalysis("pub_1", "Orders app");
        call("saveThumbnailInfo", "1001", "thumbnailInfo", "{\"publishId\":\"pub_1\",\"analysisId\":\"" + analysisId
                + "\",\"apertureWidth\":120,\"apertureHeight\":90,\"modelBook\":" + BOOK + "}");
        final List<String> published = new ArrayList<String>();
        // The subscriber is registered after the thumbnail save, so it collects only messages sent
        // during the update below.
        ServerChannelMessagePublisher.subscribe(new ServerChannelMessagePublisher.IChannelSubscriber() {
            public void onMessage(String clientId, String channel, String message) {
                published.add(clientId + " " + channel + " " + message);
            }
        });
        // The returned path must be sent exactly once, to client page1 on the channel named by
        // subscribeKey.
        String path = (String) call("updateLappThumbnail", "1001", "lappId", analysisId, "subscribeKey", "thumb", "fromPageClientId", "page1");
        assertEquals(Arrays.asList("page1 thumb " + path), published);
        String image = getLightApp().getAnalysis(analysisId).get("largeThumb");
        assertTrue(path.endsWith("fileName=" + image));
        // 120 is the aperture width saved above, so the update rendered with the stored settings.
        assertEquals(120, ImageIO.read(new ByteArrayInputStream(getLightApp().getImage(image))).getWidth());
    }

    @Test
    public void smallServices() throws Exception {
        // The test expects five run times for a cron at 8 o'clock each day; a text that is not a
        // cron makes the call fail.
        assertEquals(5, ((List<?>) call("cronExpression", "1001", "cron", "0 0 8 * * ?")).size());
        assertEquals(Boolean.FALSE, post("LappService", "cronExpression", "1001", "cron", "bad").get("success"));
        // The times are epoch milliseconds as strings: 0 is formatted, an empty string stays
        // empty, and 86400000 (one day) formats to the day after the epoch.
        Map<String, List<String>> times = (Map<String, List<String>>) call("updateModelTime", "1001",
                "arrCreateTime", "[\"0\",\"\"]", "arrUpdateTime", "[\"86400000\"]");
        assertEquals("", times.get("arrCreateTime").get(1));
        assertTrue(times.get("arrUpdateTime").get(0).startsWith("1970-01-02"));

        // The second update replaces the one third-party config in place: the id from the first
        // call stays, and appId becomes a2.
        Object thirdId = map(call("updateThirdPartyConfig", "1001", "thirdPartyConfig", "{\"appId\":\"a1\",\"appUserType\":\"PHONE\"}")).get("id");
        call("updateThirdPartyConfig", "1001", "thirdPartyConfig", "{\"appId\":\"a2\",\"appUserType\":\"EMAIL\"}");
        assertEquals(Arrays.asList(thirdId + " a2"), column("SELECT FID || ' ' || FAPPID FROM T_QING_THIRDPARTY_CONFIG"));
        call("deleteThirdPartyConfig", "1001");
        assertTrue(none("SELECT FID FROM T_QING_THIRDPARTY_CONFIG"));

        // The saved lapp config must keep its app type; the order id is not checked.
        call("updatePublishLappConfigs", "1001", "publishLappConfigs", "[{\"appType\":\"yzj\",\"orderId\":2}]");
        assertEquals(Arrays.asList("yzj"), column("SELECT FAPPTYPE FROM T_QING_PUB_LAPP_CONFIG"));
        // finishSync must set the sync status of data center DC1 to 1.
        call("finishSync", "1001", "datacenterUUID", "DC1");
        assertEquals("1", column("SELECT FSYNCSTATUS FROM T_QING_DATACENTER WHERE FDATACENTERUUID = 'DC1'").get(0));
    }
}
