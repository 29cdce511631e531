/*
 * Drives the light-app calls that other areas use, against the test database. rows() restores the
 * fixture rows through LappRows.reset and opens a DBExcuter, along with a context for user 1001
 * that most tests pass to their domains. Push configs are saved through LappRows.saveConfig and
 * read back through ChatRobotSchedulePushDomain, LappDao and ThumbnailDomain. The last test
 * registers an ILappPrivateStrategy and sets a tenant, so that LappHelper posts go through that
 * strategy instead of a network call.
 */
package com.dornemex.bos.qing.publish.target.lapp;

import static com.dornemex.bos.qing.QingTestServer.getFileStore;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.BOOK;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.call;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.config;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.publish;
import static com.dornemex.bos.qing.publish.target.lapp.LappRows.saveConfig;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.manage.model.PushDetailVO;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.ChatRobotSchedulePushDomain;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappPrivateStrategy;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.publish.thumbnail.domain.ThumbnailDomain;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The public calls of the light-app area that other areas make (no route serves them): the admin
 * list of robot pushes, the LappDao calls of the theme, hand-over and dashboard-reference code,
 * thumbnail loads, and the private light-app transport.
 */
@SuppressWarnings("unchecked")
public class LappPublicCallsTest {

    /**
     * Schedule JSON with a monthly period; LappDao reports it back as the push schedule "month".
     */
    private static final String MONTHLY = "{\"period\":\"month\"}";

    private DBExcuter dbExcuter;
    private QingContext alice;

    @Before
    public void rows() throws Exception {
        LappRows.reset();
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        alice = new QingContext();
        alice.setUserId("1001");
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    /**
     * Saves a config with only a name, a push target code and the monthly schedule filled in, for
     * the given user, and returns its id.
     */
    private static String savePush(String userId, String name, int pushTarget) throws Exception {
        return saveConfig(userId, config(null, name, pushTarget, MONTHLY, null));
    }

    @Test
    public void adminListAndCountOfRobotPushes() throws Exception {
        // The 20 ms sleeps give the three robot pushes distinct creation times. Beta, saved
        // second, sits in the middle of that order in either direction, so page 2 of size 1
        // returns it.
        savePush("1001", "Alpha", 3);
        Thread.sleep(20);
        savePush("1002", "Beta", 3);
        Thread.sleep(20);
        savePush("1001", "Gamma", 3);
        // Target 0 is counted under "yzj" and left out of the DINGDING_ROBOT list, while target 3
        // is counted under "dd".
        savePush("1001", "Yzj", 0);
        ChatRobotSchedulePushDomain domain = new ChatRobotSchedulePushDomain(alice, new TransactionManagement(dbExcuter), dbExcuter, null);
        Map<String, Object> page = domain.loadLappPushConfigInfos(PushTargetType.DINGDING_ROBOT, null, "ANALYSIS", 2, 1);
        // totalRow counts all three robot pushes of both users, not only the one returned on the
        // page.
        assertEquals(3, page.get("totalRow"));
        List<LappSchedulePushConfigModel> beta = (List<LappSchedulePushConfigModel>) page.get("data");
        assertEquals("Beta", beta.get(0).getName());
        assertEquals("Bob(bob)", beta.get(0).getUserName());
        assertEquals("Orders", beta.get(0).getSourceName());
        // The keyword "amm" matches only Gamma; null page arguments return every match.
        assertEquals(1, ((List<?>) domain.loadLappPushConfigInfos(PushTargetType.DINGDING_ROBOT, "amm", "ALL", null, null).get("data")).size());
        Map<String, Integer> count = domain.getLappPushConfigCount(null, "ALL");
        assertEquals(Integer.valueOf(3), count.get("dd"));
        assertEquals(Integer.valueOf(1), count.get("yzj"));
        // The SQUARE type has no robot pushes, so the count map is empty rather than holding
        // zeros.
        assertTrue(domain.getLappPushConfigCount(null, "SQUARE").isEmpty());
    }

    @Test
    public void lappDaoCallsOfThemesHandOverAndDashboardReferences() throws Exception {
        String configId = savePush("1001", "Daily", 0);
        // Gives the single config row an image file name, which the reference lookups below search
        // by.
        sql("UPDATE T_QING_PUSH_CONFIG_INFO SET FTHUMBNAILPATH = '{\"imageFileName\":\"pic.png\"}'");
        LappDao lappDao = new LappDao(dbExcuter);
        List<PushDetailVO> details = lappDao.getLappPushByThemeID("1001", "T1");
        assertEquals("Daily", details.get(0).getName());
        assertEquals("month", details.get(0).getPushSchedule());
        assertEquals(configId, lappDao.loadConfigInfoByTagId("1001", "T1").get(0).getId());
        // The lookup is scoped to the user, so user 1002 finds none of 1001's configs.
        assertTrue(lappDao.loadConfigInfoByTagId("1002", "T1").isEmpty());

        List<LappSchedulePushConfigModel> refs = lappDao.loadTimedPublishRefConfigInfo("1001", "subject", PushTargetType.YZJ_ROBOT, "pic.png");
        assertEquals(1, refs.size());
        // The overload without a user id finds the same config.
        assertEquals(1, lappDao.loadTimedPublishRefConfigInfo("subject", PushTargetType.YZJ_ROBOT, "pic.png").size());
        assertEquals(1, lappDao.getTimedPublishRefTimeOfImage("1001", "subject", PushTargetType.YZJ_ROBOT, "pic.png"));
        refs.get(0).setThumbnailPath("{\"imageFileName\":\"new.png\"}");
        // After the thumbnail is repointed, the old image has no references and the new one has
        // one.
        lappDao.updateConfigInfoThumbnail(refs.get(0), "1001");
        assertEquals(0, lappDao.getTimedPublishRefTimeOfImage("1001", "subject", PushTargetType.YZJ_ROBOT, "pic.png"));
        assertEquals(1, lappDao.loadTimedPublishRefConfigInfo("subject", PushTargetType.YZJ_ROBOT, "new.png").size());
    }

    @Test
    public void thumbnailLoads() throws Exception {
        publish("pub_1", "Orders app", "1001");
        // Stores thumbnail info for publish pub_1 under analysis A1 with width 320, which the
        // loads below read back.
        call("saveThumbnailInfo", "1001", "thumbnailInfo",
                "{\"publishId\":\"pub_1\",\"analysisId\":\"A1\",\"apertureWidth\":320,\"modelBook\":" + BOOK + "}");
        ThumbnailDomain thumbnails = new ThumbnailDomain(alice, new TransactionManagement(dbExcuter), dbExcuter, null);
        ThumbnailInfo byAnalysis = thumbnails.loadThumbnailInfoByAnalysisId("A1");
        assertEquals("high", byAnalysis.getModelBook().getPages().get(0).getModel().getWarningRuleDefinitions().get(0).getName());
        assertEquals(320, thumbnails.loadThumbnailInfoForExport("pub_1").getApertureWidth());
        // An unknown analysis id gives null, whereas an unknown publish id throws
        // PublishNotFoundException.
        assertNull(thumbnails.loadThumbnailInfoByAnalysisId("A9"));
        try {
            thumbnails.loadThumbnailInfoByPublishId("pub_9");
            fail();
        } catch (PublishNotFoundException expected) {
        }
    }

    @Test
    public void privateLightAppCallsRunThroughTheHostStrategy() throws Exception {
        final Map<String, String[]> received = new HashMap<String, String[]>();
        // The strategy records every parameter it receives and answers with fixed JSON; LappHelper
        // returns that JSON as the result of the post.
        CustomStrategyRegistrar.register(new ILappPrivateStrategy() {
            public String getId() {
                return ILappPrivateStrategy.class.getName();
            }

            public String getLappPathPrefix() {
                return "/host";
            }

            public String getLappBodyJsonKey() {
                return "bodyJson";
            }

            public byte[] doLappPrivateInfo(QingContext qingContext, Map<String, String[]> parameterMap) {
                received.putAll(parameterMap);
                return "{\"data\":true}".getBytes(StandardCharsets.UTF_8);
            }
        });
        // The tenant acct1 is in this comma-separated list, so calls go through the registered
        // strategy; acct2, set later, is not.
        System.setProperty("qing.lightapp.private.accountids", "other,acct1");
        QingContext context = new QingContext();
        context.setUserId("1001");
        context.setTenantId("acct1");
        QingContext.setCurrent(context);

        // The body JSON travels under the key named by getLappBodyJsonKey, and the extra parameter
        // map is passed through as analysisId.
        assertEquals("{\"data\":true}", LappHelper.post(LappApiEnum.QIMG_GET_LAPP_ROLL_BACK_URL, null, "{\"id\":1}",
                Collections.singletonMap("analysisId", "A1")));
        assertArrayEquals(new String[] { "L2xhcHBBbmFseXNpc01nci9yb2xsQmFjaw==" }, received.get("serviceType"));
        assertArrayEquals(new String[] { "{\"id\":1}" }, received.get("bodyJson"));
        assertArrayEquals(new String[] { "A1" }, received.get("analysisId"));
        // postFile writes the stream into the file store's upload directory and returns the stored
        // file name.
        String fileName = LappHelper.postFile(LappApiEnum.QING_LAPP_UPLOAD_URL, null, new ByteArrayInputStream(new byte[] { 7 }), "x.png");
        assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(new File(new File(getFileStore(), "upload"), fileName).toPath()));
        // For a listed tenant the download URL starts with the strategy's "/host" path prefix.
        assertEquals("/host/auth/qing/loadLappImg.do?fileName=t.png&fileType=lapp-thumbnail", LappHelper.getDownloadThumbnailUrl("t.png"));

        context.setTenantId("acct2");
        // For an unlisted tenant the URL starts with the qing.lightapp.serverurl system property
        // instead.
        assertTrue(LappHelper.getDownloadThumbnailUrl("t.png").startsWith(System.getProperty("qing.lightapp.serverurl")));
    }
}
