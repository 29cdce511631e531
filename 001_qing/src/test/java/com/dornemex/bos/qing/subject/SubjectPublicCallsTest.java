package com.dornemex.bos.qing.subject;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.preparedata.BizModels.ORDER_FIELDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.cache.AbstractDataSource;
import com.dornemex.bos.qing.common.cache.BoxDataSource;
import com.dornemex.bos.qing.common.cache.ThemeDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.source.FileSource;
import com.dornemex.bos.qing.data.model.vo.RecentUsedSources;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.preparedata.BizModels;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.subject.domain.DataExtractorMessageDomain;
import com.dornemex.bos.qing.subject.domain.MultiDataSourceWrapCacheListener;
import com.dornemex.bos.qing.subject.domain.SubjectRuntimeDomain;
import com.dornemex.bos.qing.subject.model.PreparedateMessageVO;
import com.dornemex.bos.qing.subject.model.SubjectDataBO;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The subject calls that no route reaches: SubjectDaoImpl and SubjectRuntimeDomain (models with
 * the preset user's, data sets with their files and schedule boxes, recently used sources),
 * DataExtractorMessageDomain, MultiDataSourceWrapCacheListener and the cached data sources.
 */
public class SubjectPublicCallsTest {

    private final DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
    private QingContext alice;
    private SubjectRuntimeDomain domain;
    private SubjectDaoImpl dao;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        clear("T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_THEME_MODEL", "T_QING_THEME_DATA", "T_QING_THEME_DATA_FILE",
                "T_QING_THEME_SCHEDULE_BOX", "T_QING_RECENT_USED_SOURCE", "T_QING_MESSAGE", "T_QING_MESSAGE_RECEIVER_REL");
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME, FUSERID) VALUES ('G1', 'Sales', '1001')");
        for (String[] theme : new String[][] { { "P1", "100000" }, { "A1", "1001" } }) {
            sql("INSERT INTO T_QING_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FCREATEDATE, FMODIFYDATE) VALUES (?, ?, '0', ?, 'G1', ?, ?)",
                    theme[0], "Theme " + theme[0], theme[1], new Timestamp(1000), new Timestamp(2000));
        }
        alice = BizModels.as("1001");
        FileFactory.newFileOutputStream(QingPersistentFileType.DATAMODELING_QS, "seed").close();
        domain = new SubjectRuntimeDomain(alice, new TransactionManagement(dbExcuter), dbExcuter);
        dao = new SubjectDaoImpl(dbExcuter);
        dao.saveSubjectModel("P1", BizModels.box("orders:sal_order:" + ORDER_FIELDS), null);
        dao.saveSubjectModel("A1", BizModels.box("customers:bd_customer:name/STRING"), null);
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    @Test
    public void modelsLoadForTheirOwnerAndEveryoneForThePresetUser() throws Exception {
        assertEquals("orders", domain.loadModelIncludePreset("1002", "P1").getEntities().get(0).getName());
        assertEquals("customers", domain.loadModelIncludePreset("1001", "A1").getEntities().get(0).getName());
        assertNull(domain.loadModelIncludePreset("1002", "A1"));
        assertEquals("Theme A1", domain.getThemeByID("A1").getThemeName());
    }

    private SubjectDataBO dataSet(Date created, String... files) throws IOException {
        SubjectDataBO dataBO = new SubjectDataBO();
        dataBO.setThemeID("A1");
        dataBO.setCreateTime(created);
        dataBO.setUpdateTime(created);
        Map<String, String> dataFiles = new HashMap<String, String>();
        for (String entity : files) {
            dataFiles.put(entity, file(QingPersistentFileType.DATAMODELING_QS).getName());
        }
        dataBO.setDataFile(dataFiles);
        dataBO.setBoxModelFile(file(QingPersistentFileType.DATAMODELING_QS).getName());
        return dataBO;
    }

    private static IQingFile file(QingPersistentFileType type) throws IOException {
        IQingFile file = FileFactory.newPersistentFile(null, null, type);
        FileFactory.copy(FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_QS, "seed"), file, true);
        return file;
    }

    @Test
    public void aNewDataSetReplacesTheOwnersOldOneWithItsFiles() throws Exception {
        SubjectDataBO first = dataSet(new Date(10000), "customers");
        domain.saveSubjectDataBo(first, new ArrayList<IQingFile>(), "1001");
        SubjectDataBO found = domain.findNewData("1001", "A1");
        assertEquals(first.getDataFile(), found.getDataFile());
        assertEquals(first.getBoxModelFile(), found.getBoxModelFile());
        assertEquals(first.getDataFile(), dao.findData("A1", found.getId()).getDataFile());

        SubjectDataBO second = dataSet(new Date(20000), "customers", "orders");
        domain.saveSubjectDataBo(second, new ArrayList<IQingFile>(), "1001");
        assertEquals(1, dao.findAllSubjectDataIds("1001", "A1").size());
        assertEquals(new HashSet<String>(second.getDataFile().values()), new HashSet<String>(dao.findAllDataPath("A1")));
        assertEquals(Collections.singletonList(second.getBoxModelFile()), dao.findAllScheduleBoxFile("A1", "1001"));
        assertFalse(FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_QS, first.getDataFile().get("customers")).exists());
        assertFalse(FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_QS, first.getBoxModelFile()).exists());
        dao.deleteSubjectDataByThemeId("A1");
        assertNull(domain.findNewData("1001", "A1"));
    }

    private static FileSource fileSource(String name, String fileUrl) {
        FileSource source = new FileSource();
        source.setName(name);
        source.setFileUrl(fileUrl);
        return source;
    }

    @Test
    public void recentlyUsedSourcesComeNewestFirstFourAtATime() throws Exception {
        for (int i = 1; i <= 6; i++) {
            dao.saveUserRecentUsedSource("1001", Collections.<AbstractSource>singletonList(fileSource("f" + i, "u" + i)), "A1");
            Thread.sleep(5);
        }
        Sources exclude = new Sources();
        exclude.setSources(Collections.<AbstractSource>singletonList(fileSource("x", "u6")));
        SubjectManageDomain manage = new SubjectManageDomain(alice, new TransactionManagement(dbExcuter), dbExcuter, null);
        RecentUsedSources limited = manage.loadUserRecentUsedSourceList("1001", exclude, false);
        assertTrue(limited.isShowMoreFlag());
        assertEquals(Arrays.asList("u5", "u4", "u3", "u2"), urls(limited));
        assertEquals(5, manage.loadUserRecentUsedSourceList("1001", exclude, true).getSources().size());
        assertTrue(dao.getFromToUserRecentUsedSourceFlag("1001", "OTHER", fileSource("f", "u3").getSourceHashCode(), "u3"));
        assertFalse(dao.getFromToUserRecentUsedSourceFlag("1001", "A1", fileSource("f", "u3").getSourceHashCode(), "u3"));
        dao.deleteUserRecentUsedSources(Collections.singleton(fileSource("f", "u5").getSourceHashCode()), "1001", "A1");
        assertEquals("u4", urls(manage.loadUserRecentUsedSourceList("1001", exclude, true)).get(0));
    }

    private static List<String> urls(RecentUsedSources sources) {
        List<String> urls = new ArrayList<String>();
        for (AbstractSource source : sources.getSources()) {
            urls.add(((FileSource) source).getFileUrl());
        }
        return urls;
    }

    @Test
    public void anExtractionMessageShowsTheRunOfItsTheme() throws Exception {
        domain.saveMessage(Collections.singletonList("1001"), "done", "A1", BizTypeEnum.THEME_SUCCESS);
        MessagePO message = new MessagePO();
        message.setMessageId("M1");
        message.setBizId("A1");
        message.setBizType(BizTypeEnum.THEME_SUCCESS.toPersistance());
        message.setSenderId("1002");
        message.setSendDate(new Date(30000));
        PreparedateMessageVO vo = (PreparedateMessageVO) new DataExtractorMessageDomain(alice, dbExcuter, null)
                .queryMessageDetailById(message, "1001");
        assertEquals("Sales/Theme A1", vo.getScheduleExecuteVO().getSourcePathName());
        assertEquals(1, vo.getScheduleExecuteVO().getExecuteState());
        assertEquals(30000, vo.getScheduleExecuteVO().getExecuteTime());
        assertTrue(JsonUtil.encodeToString(vo).contains("\"receiverId\":\"1001\""));
    }

    @Test
    public void cachedDataSourcesComeBackFromTheSessionAsTheirKind() throws Exception {
        TracerUtil.clearCurrentThreadCache();
        TraceSpan span = TracerUtil.create("extract");
        TracerUtil.close(span);
        ThemeDataSource theme = new ThemeDataSource();
        theme.setTag("t-theme");
        theme.setThemeId("A1");
        theme.setBox(domain.loadModelIncludePreset("1001", "A1"));
        theme.setDataFiles(Collections.singletonMap("customers", "x"));
        theme.setExtractDataTraceSpans(TracerUtil.getRootTraceSpans());
        QingSessionUtil.setCache(theme);
        ThemeDataSource cached = (ThemeDataSource) QingSessionUtil.getCache(AbstractDataSource.getCacheKey("t-theme"), AbstractDataSource.class);
        assertEquals("A1", cached.getBoxId());
        assertEquals("extract", cached.getExtractDataTraceSpans().get(0).getName());
        assertEquals("customers", cached.getBoxModel().getEntities().get(0).getName());
        assertFalse(cached.isMetaChanged(theme));
        BoxDataSource box = new BoxDataSource();
        box.setBox(domain.loadModelIncludePreset("1001", "P1"));
        assertTrue(cached.isMetaChanged(box));
        TracerUtil.clearCurrentThreadCache();

        // The listener keeps the joined data files in the data source it caches.
        box.setTag("t-box");
        box.setDataFiles(new HashMap<String, String>());
        IQingFile joined = FileFactory.newTempFile(QingTempFileType.TEMP_QS);
        new MultiDataSourceWrapCacheListener(box).addCache(new HashSet<String>(Arrays.asList("a", "b")), (IDataSourceVisitor) null, joined);
        BoxDataSource cachedBox = QingSessionUtil.getCache(box.getCacheKey(), BoxDataSource.class);
        assertEquals(joined.getName(), cachedBox.getCacheJoinDataFiles().get(new HashSet<String>(Arrays.asList("a", "b")))[0]);
    }
}
