package com.dornemex.bos.qing.subject;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataWriter;
import com.dornemex.bos.qing.data.model.designtime.source.FileSource;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingAppLocalTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.subject.AnalysisObject;
import com.dornemex.bos.qing.imexport.model.subject.DataModelingObject;
import com.dornemex.bos.qing.imexport.model.subject.SubjectObject;
import com.dornemex.bos.qing.imexport.model.subject.SubjectQsInfo;
import com.dornemex.bos.qing.manage.exception.ErrorCode;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.preparedata.BizModels;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;

import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The subject-modelling service the start serves (AbstractQHFDMService): the jobs it inherits
 * from AbstractSubjectModelingService and its own on an imported package's tag.
 */
public class SubjectModelingServiceTest {

    private static final String SERVICE = "AbstractQHFDMService";

    @Test
    @SuppressWarnings("unchecked")
    public void uploadedFilesRecentSourcesAndTheExtractUserLimit() throws Exception {
        QingTestServer.get();
        OutputStream out = FileFactory.newFileOutputStream(QingPersistentFileType.DATAMODELING_DS, "sales.csv");
        out.write("a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(8.0, post(SERVICE, "getFileSize", "1001", "fileUrl", "sales.csv").get("data"));
        assertEquals(false, post(SERVICE, "getFileSize", "1001", "fileUrl", "missing.csv").get("success"));
        String exported = (String) post(SERVICE, "downloadFile", "1001", "fileUrl", "sales.csv").get("data");
        assertEquals("a,b\n1,2\n", new String(FileFactory.getFileContent(QingTempFileType.EXPORT, exported), StandardCharsets.UTF_8));

        clear("T_QING_RECENT_USED_SOURCE");
        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        for (String url : new String[] { "u1", "u2" }) {
            FileSource source = new FileSource();
            source.setName(url);
            source.setFileUrl(url);
            new SubjectDaoImpl(dbExcuter).saveUserRecentUsedSource("1001", Collections.<AbstractSource>singletonList(source), "T");
            Thread.sleep(5);
        }
        dbExcuter.release();
        Map<String, Object> recent = (Map<String, Object>) post(SERVICE, "loadUserRecentUsedSourceList", "1001",
                "needexcludeSources", "{\"sources\":[{\"type\":\"file\",\"name\":\"x\",\"fileUrl\":\"u2\"}]}",
                "needShowMoreFlag", "false").get("data");
        List<Map<String, Object>> sources = (List<Map<String, Object>>) recent.get("sources");
        assertEquals(1, sources.size());
        assertEquals("u1", sources.get(0).get("fileUrl"));

        assertEquals(50.0, post(SERVICE, "getExtractUserLimit", "1001").get("data"));
        System.setProperty("qing.theme.extractUser.limit", "7");
        try {
            assertEquals(7.0, post(SERVICE, "getExtractUserLimit", "1001").get("data"));
        } finally {
            System.clearProperty("qing.theme.extractUser.limit");
        }
    }

    private static Object data(String method, String... params) throws Exception {
        Map<String, Object> reply = post(SERVICE, method, "1001", params);
        assertEquals(reply.toString(), true, reply.get("success"));
        return reply.get("data");
    }

    /**
     * A package of subject Q1 with the model of the entity "orders" (stored encrypted, as bytes not
     * starting with '<', when asked) and two rows of its data.
     */
    private static void upload(String tag, boolean encrypted) throws Exception {
        QingTestServer.get();
        OutputStream box = FileFactory.newFileOutputStream(QingAppLocalTempFileType.LOCAL_TEMP, tag + ".box");
        if (encrypted) {
            box.write(new byte[] { 7, 1, 2, 3 });
        } else {
            XmlUtil.save(BizModels.box("orders:sal_order:billno/STRING,amount/NUMBER").toXml(), box);
        }
        box.close();
        OutputStream qs = FileFactory.newFileOutputStream(QingTempFileType.TEMP_QS, tag + ".qs");
        DSMetaEntity meta = new DSMetaEntity("orders");
        meta.getProperties().add(new DSMetaProperty("billno", DataType.STRING));
        meta.getProperties().add(new DSMetaProperty("amount", DataType.NUMBER));
        QSDataWriter writer = new QSDataWriter(qs, meta);
        writer.writeRow(new Object[] { "SO-1", 10 });
        writer.writeRow(new Object[] { "SO-2", 20 });
        writer.flush();
        qs.close();
        SubjectObject subject = new SubjectObject();
        ThemeVO theme = new ThemeVO();
        theme.setThemeID("Q1");
        theme.setThemeName("Imported");
        subject.setThemeVO(theme);
        subject.setThemeGroupVO(new ThemeGroupVO());
        subject.getThemeGroupVO().setThemeGroupName("G");
        DataModelingObject dataModeling = new DataModelingObject();
        dataModeling.setBoxFileName(tag + ".box");
        subject.setDataModelingObj(dataModeling);
        SubjectQsInfo qsInfo = new SubjectQsInfo();
        qsInfo.setExtractTimestamp(new Date().getTime());
        qsInfo.getQs().put("orders", tag + ".qs");
        subject.setAnalysisObj(new AnalysisObject());
        subject.getAnalysisObj().setSubjectQsInfo(qsInfo);
        PackageMeta packageMeta = new PackageMeta();
        packageMeta.getSubjectObjs().add(subject);
        ZipOutputStream zos = new ZipOutputStream(FileFactory.newFileOutputStream(QingTempFileType.UPLOAD, tag));
        packageMeta.exportToZip(zos);
        zos.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDataModelOfAnImportedPackage() throws Exception {
        upload("qhf-dm", false);
        String entities = "{\"entities\":[{\"name\":\"orders\",\"source\":\"erp\",\"entityNumber\":\"sal_order\"}]}";
        Map<String, Object> model = (Map<String, Object>) data("loadModel", "tag", "qhf-dm");
        List<Map<String, Object>> loaded = (List<Map<String, Object>>) ((Map<String, Object>) model.get("boxModel")).get("entities");
        assertEquals("sal_order", loaded.get(0).get("entityNumber"));
        Map<String, Object> object = (Map<String, Object>) data("getDesigntimeDataObject", "tag", "qhf-dm", "associateName", "orders");
        assertEquals(2, ((List<?>) object.get("properties")).size());
        assertEquals(2.0, data("getDataCount", "tag", "qhf-dm", "entities", entities, "sources", "{\"sources\":[]}"));
        Map<String, Object> preview = (Map<String, Object>) data("getPreviewData", "tag", "qhf-dm", "entities", entities,
                "sources", "{\"sources\":[]}", "topRows", "1");
        assertEquals(Arrays.asList("billno", "amount"), preview.get("columns"));
        assertEquals(1, ((List<?>) preview.get("rows")).size());

        String saved = "{\"sources\":[{\"type\":\"biz\",\"name\":\"erp\"}],\"entities\":[{\"name\":\"all\",\"entityType\":"
                + "\"UNION\",\"children\":[{\"name\":\"o\",\"source\":\"erp\",\"entityNumber\":\"sal_order\"}]}]}";
        Map<String, Object> box = (Map<String, Object>) data("saveModel", "tag", "qhf-dm", "model", saved);
        assertEquals("all", ((Map<String, Object>) ((List<?>) box.get("entities")).get(0)).get("name"));
        model = (Map<String, Object>) data("loadModel", "tag", "qhf-dm");
        assertEquals("UNION", ((Map<String, Object>) ((List<?>) ((Map<String, Object>) model.get("boxModel")).get("entities")).get(0)).get("entityType"));
        model = (Map<String, Object>) data("resetModel", "tag", "qhf-dm");
        assertEquals("orders", ((Map<String, Object>) ((List<?>) ((Map<String, Object>) model.get("boxModel")).get("entities")).get(0)).get("name"));
    }

    @Test
    public void anEncryptedModelInAnImportedPackageIsRefusedByTheLicenceCheckAndServesNoRows() throws Exception {
        upload("qhf-enc", true);
        String entities = "{\"entities\":[{\"name\":\"orders\",\"source\":\"erp\",\"entityNumber\":\"sal_order\"}]}";
        for (Map<String, Object> reply : Arrays.asList(post(SERVICE, "loadModel", "1001", "tag", "qhf-enc"),
                post(SERVICE, "getDataCount", "1001", "tag", "qhf-enc", "entities", entities, "sources", "{\"sources\":[]}"),
                post(SERVICE, "getPreviewData", "1001", "tag", "qhf-enc", "entities", entities, "sources", "{\"sources\":[]}",
                        "topRows", "1"))) {
            assertEquals(reply.toString(), ErrorCode.ENCRYPTED_LICENSE_CHECK, ((Number) reply.get("errorCode")).intValue());
            assertNull(reply.get("data"));
        }
    }
}
