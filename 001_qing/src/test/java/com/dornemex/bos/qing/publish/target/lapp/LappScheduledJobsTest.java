package com.dornemex.bos.qing.publish.target.lapp;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.getLightApp;
import static com.dornemex.bos.qing.QingTestServer.saveLappAnalysis;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.BOOK;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.await;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.call;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.column;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.config;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.publish;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.robots;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.saveConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.stubs.ChatRobotWebhookStandIn;
import com.dornemex.bos.qing.stubs.LightAppServerStandIn;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The timed jobs the start's schedule engine runs: "pushExecute" of a robot push config against
 * the light-app server and robot webhook stand-ins, and "updateLappThumbnail".
 */
@SuppressWarnings("unchecked")
public class LappScheduledJobsTest {

    /**
     * A six-field cron with a seconds field that matches every second, so a saved job runs well
     * within the ten seconds that await allows.
     */
    private static final String EVERY_SECOND = "{\"period\":\"custom\",\"cronExpression\":\"* * * * * ?\"}";

    @Before
    public void rows() throws Exception {
        LappRows.reset();
    }

    @After
    public void end() throws Exception {
        // Also covers a test that fails before its own stopJobs call; a second call finds no job
        // rows and no running executions, so its wait loop ends at the first check.
        stopJobs();
    }

    /** Saves a DingTalk push of T1 to the webhooks, run every second; returns its id. */
    private static String schedulePush(String name, String... webhooks) throws Exception {
        // Push target type 3 with no warning rule, owned by user 1001. saveConfig finds the id by
        // config name and user, so names must differ within a test.
        return saveConfig("1001", config(null, name, 3, EVERY_SECOND, null, webhooks));
    }

    @Test
    public void scheduledPushReachesTheRobotAndIsRecorded() throws Exception {
        String webhook = robots().addRobot("dingding");
        int before = robots().getMessages().size();
        String configId = schedulePush("Daily", webhook);
        // Waiting for a record with its publish id, not only for an execute row, shows the push
        // got as far as publishing before jobs are stopped.
        String publishId = await("SELECT FPUBLISHID FROM T_QING_PUSH_RECORD WHERE FCONFIGID = ?", configId);
        stopJobs();

        // A push's publish stores the config id in FPATH; assertCleanedUp relies on the same link
        // to find what a push left behind.
        assertEquals(configId, column("SELECT FPATH FROM T_QING_PUBLISH WHERE FID = ?", publishId).get(0));
        assertTrue(column("SELECT FNAME FROM T_QING_PUBLISH WHERE FID = ?", publishId).get(0).startsWith("Daily-"));
        // stopJobs treats state 0 as running. These tests expect 1 after a successful run and 2
        // after a failed one.
        assertEquals("1", await("SELECT FEXECUTESTATE FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = ? AND FMETHODNAME = 'pushExecute' AND FEXECUTESTATE <> 0",
                configId));
        ChatRobotWebhookStandIn.Message message = robots().getMessages().get(before);
        Map<String, Object> link = (Map<String, Object>) JsonUtil.decodeFromString(message.body, Map.class).get("link");
        assertTrue(((String) link.get("title")).startsWith("Daily-"));
        String entrance = (String) link.get("messageUrl");
        // The entrance link starts with the paramPathPrefix /ctx that saveConfig passes, followed
        // by the publish id.
        assertTrue(entrance, entrance.startsWith("/ctx/qing/lappEntrance.do?publishId=" + publishId + "&analysisId="));
        assertTrue(entrance.contains("&sharingTargetId="));
        String analysisId = column("SELECT FANALYSISID FROM T_QING_PUSH_RECORD WHERE FCONFIGID = ?", configId).get(0);
        Map<String, String> analysis = getLightApp().getAnalysis(analysisId);
        // The analysis on the light-app server carries the config id as its lappUserId, which is
        // how assertCleanedUp matches delete calls to a push.
        assertEquals(configId, analysis.get("lappUserId"));
        assertTrue(((String) link.get("picUrl")).endsWith("fileName=" + analysis.get("largeThumb")));
        // 100 is the apeHeight that config sets, so the card image was rendered at the configured
        // size.
        assertEquals(100, ImageIO.read(new ByteArrayInputStream(getLightApp().getImage(analysis.get("largeThumb"))))
                .getHeight());
    }

    @Test
    public void aPushNoRobotTakesIsCleanedUp() throws Exception {
        String configId = schedulePush("Lost", robots().webhookUrl("dingding", "unknown"));
        assertEquals("2", await("SELECT FEXECUTESTATE FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = ? AND FEXECUTESTATE = 2", configId));
        stopJobs();

        assertCleanedUp(configId);
    }

    @Test
    public void aPushThatCannotReachTheRobotOrTheLightAppServerIsCleanedUp() throws Exception {
        // closedUrl gives a port with no listener, so the connection is refused instead of
        // answered.
        String configId = schedulePush("Robot down", closedUrl() + "/dingding/robot/send?access_token=t");
        assertEquals("2", await("SELECT FEXECUTESTATE FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = ? AND FEXECUTESTATE = 2", configId));
        stopJobs();
        assertCleanedUp(configId);

        String lightAppUrl = System.getProperty("qing.lightapp.serverurl");
        System.setProperty("qing.lightapp.serverurl", closedUrl());
        try {
            configId = schedulePush("Light app down", robots().addRobot("dingding"));
            assertEquals("2", await("SELECT FEXECUTESTATE FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = ? AND FEXECUTESTATE = 2", configId));
            stopJobs();
        } finally {
            System.setProperty("qing.lightapp.serverurl", lightAppUrl);
        }
        // Checked directly instead of through assertCleanedUp, which also demands at least one
        // analysis delete call.
        assertTrue(column("SELECT FID FROM T_QING_PUBLISH UNION SELECT FID FROM T_QING_SASCHEMA").isEmpty());
    }

    /** No push record, publish or schema of the push is left, and each analysis it saved was deleted once. */
    private static void assertCleanedUp(String configId) throws Exception {
        // The query is unfiltered because reset left the table empty, so any record at all means
        // cleanup failed.
        assertTrue(column("SELECT FID FROM T_QING_PUSH_RECORD").isEmpty());
        assertTrue(column("SELECT FID FROM T_QING_PUBLISH WHERE FPATH = ?", configId).isEmpty());
        assertTrue(column("SELECT FID FROM T_QING_SASCHEMA").isEmpty());
        List<String> deleted = new ArrayList<String>();
        for (LightAppServerStandIn.Call call : getLightApp().getCalls()) {
            // Calls are matched by path and by the config id in lappUserId; a repeated analysis id
            // fails, so each analysis must be deleted exactly once.
            if ("lappAnalysisMgr/deleteAnalysisAndShareById".equals(call.path) && configId.equals(call.query.get("lappUserId"))) {
                String analysisId = call.query.get("analysisId");
                assertTrue(analysisId + " deleted twice", !deleted.contains(analysisId));
                deleted.add(analysisId);
                assertNull(getLightApp().getAnalysis(analysisId));
            }
        }
        // At least one delete is required, which shows the run had saved an analysis before it
        // failed.
        assertTrue(!deleted.isEmpty());
    }

    /** The address of a local port no server listens on. */
    private static String closedUrl() throws Exception {
        // Port 0 lets the system pick a free port; once closed, nothing listens there, though
        // another process could bind it before the test connects.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://localhost:" + socket.getLocalPort();
    }

    @Test
    public void aPushSomeRobotsTakeIsRecordedWithItsError() throws Exception {
        // One live robot and one unknown robot, so the run partly succeeds: a record is kept,
        // together with its error.
        String configId = schedulePush("Partly", robots().addRobot("dingding"), robots().webhookUrl("dingding", "unknown"));
        String recordId = await("SELECT FID FROM T_QING_PUSH_RECORD WHERE FCONFIGID = ?", configId);
        stopJobs();

        Map<String, Object> error = (Map<String, Object>) call("loadPushRecordErrorInfo", "1001", "pushRecordId", recordId);
        // Numbers in the JSON reply decode as Double, hence 4300114.0. The message must carry the
        // robot's own refusal text.
        assertEquals(4300114.0, error.get("errorCode"));
        assertTrue((String) error.get("errorMessage"), ((String) error.get("errorMessage")).contains("300001:token is not exist"));
        String publishId = column("SELECT FPUBLISHID FROM T_QING_PUSH_RECORD WHERE FID = ?", recordId).get(0);
        assertEquals(configId, column("SELECT FPATH FROM T_QING_PUBLISH WHERE FID = ?", publishId).get(0));
        // Unlike a failed run, a partial run keeps its publish, exactly one schema for it, and the
        // analysis on the light-app server.
        assertEquals(1, column("SELECT FID FROM T_QING_SASCHEMA WHERE FBIZTAG = ?", publishId).size());
        assertNotNull(getLightApp().getAnalysis(column("SELECT FANALYSISID FROM T_QING_PUSH_RECORD WHERE FID = ?", recordId).get(0)));
    }

    @Test
    public void scheduledThumbnailRefreshStoresANewImage() throws Exception {
        // A thumbnail job keyed by the analysis id. The aperture width of 64 is read back from the
        // stored image at the end.
        publish("pub_1", "Orders app", "1001");
        String analysisId = saveLappAnalysis("pub_1", "Orders app");
        call("saveThumbnailInfo", "1001", "thumbnailInfo", "{\"publishId\":\"pub_1\",\"analysisId\":\"" + analysisId
                + "\",\"apertureWidth\":64,\"apertureHeight\":48,\"schedule\":" + EVERY_SECOND + ",\"modelBook\":" + BOOK + "}");
        // updateLappThumbnail execute rows carry the analysis id as FSOURCEID, unlike push runs,
        // which carry the config id.
        assertEquals("1", await("SELECT FEXECUTESTATE FROM T_QING_SCHEDULE_EXECUTE WHERE FSOURCEID = ? AND FMETHODNAME = 'updateLappThumbnail' AND FEXECUTESTATE <> 0",
                analysisId));
        stopJobs();
        String image = getLightApp().getAnalysis(analysisId).get("largeThumb");
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(getLightApp().getImage(image))).getWidth());
    }

    /** Ends the jobs a test scheduled and waits for a run in progress, so none runs into the next test. */
    private static void stopJobs() throws Exception {
        // Clearing the job rows stops new runs. The loop then waits while an execution still shows
        // state 0, at most 100 × 100 ms = ten seconds, and gives up without failing after that.
        clear("T_QING_SCHEDULE_JOB");
        for (int i = 0; i < 100 && !column("SELECT FID FROM T_QING_SCHEDULE_EXECUTE WHERE FEXECUTESTATE = 0").isEmpty(); i++) {
            Thread.sleep(100);
        }
    }
}
