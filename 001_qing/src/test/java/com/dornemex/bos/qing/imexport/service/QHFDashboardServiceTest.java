/*
 * Calls the QHF design and runtime dashboard services through QingTestServer.post as user 1001.
 * Each test writes a PackageMeta as a zip into the UPLOAD store under a package name and then
 * calls service methods. The parameters come in name and value pairs, with TAG's value naming the
 * package. The design test covers the model, a widget schema, the refresh tag, the image size, the
 * keep-alive, and serving from the session once the upload file is gone. The runtime test covers a
 * published dashboard, the analysis schemas of a reference and a schema reset.
 */
package com.dornemex.bos.qing.imexport.service;

import static com.dornemex.bos.qing.QingTestServer.post;
import static com.dornemex.bos.qing.imexport.PackageRows.book;
import static com.dornemex.bos.qing.imexport.PackageRows.dashboard;
import static com.dornemex.bos.qing.imexport.PackageRows.local;
import static com.dornemex.bos.qing.imexport.PackageRows.png;
import static com.dornemex.bos.qing.imexport.PackageRows.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.SchemaInfo;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.schema.model.SchemaBO;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * QHFDsbDesignService and QHFRuntimeDsbService served by the start over packages in the upload
 * folder.
 */
@SuppressWarnings("unchecked")
public class QHFDashboardServiceTest {

    /**
     * The name of the parameter that carries the package's upload name.
     */
    private static final String TAG = "dashboardUniqueId";

    @Before
    public void start() throws Exception {
        QingTestServer.get();
    }

    private static void upload(String tag, PackageMeta meta) throws Exception {
        // The zip is closed before any service call so that its end is written.
        ZipOutputStream zos = new ZipOutputStream(FileFactory.newFileOutputStream(QingTempFileType.UPLOAD, tag));
        meta.exportToZip(zos);
        zos.close();
    }

    private static Map<String, Object> data(String service, String method, String... params) throws Exception {
        // The reply is the failure message if "success" is not true.
        Map<String, Object> reply = post(service, method, "1001", params);
        assertEquals(reply.toString(), true, reply.get("success"));
        // When "data" is not a Map, such as "Done!" or true, the whole reply is returned, so the
        // caller reads "data" from it again.
        return reply.get("data") instanceof Map ? (Map<String, Object>) reply.get("data") : reply;
    }

    private static String firstPageName(Object book) {
        // Follows book to "pages", then to the first page, then to its "name".
        return (String) ((Map<String, Object>) ((List<?>) ((Map<String, Object>) book).get("pages")).get(0)).get("name");
    }

    @Test
    public void designTimeViewOfThePackagedDashboard() throws Exception {
        PackageMeta meta = new PackageMeta();
        meta.getDashboardObjs().add(dashboard(false));
        Picture picture = new Picture();
        // The picture id is the file stored just below as a 3 by 2 image.
        picture.setId("logo-file");
        picture.setImageName("logo.png");
        meta.getResources().getPictures().add(picture);
        store(QingPersistentFileType.IMAGE_LIBRARY, "logo-file", png(3, 2));
        upload("qhf-design", meta);

        String s = "QHFDsbDesignService";
        Map<String, Object> model = data(s, "loadModel", TAG, "qhf-design");
        assertTrue(((String) model.get("xml")).contains("title=\"Sales\""));
        assertEquals(2, ((List<?>) model.get("references")).size());
        assertEquals("card", firstPageName(data(s, "squareLoadSchema", TAG, "qhf-design", "ref", "{\"uid\":\"w1\"}").get("model")));
        // w2 is a picture widget with no schema, so its "model" is expected to be null.
        assertNull(data(s, "longerLoadSchema", TAG, "qhf-design", "ref", "{\"uid\":\"w2\"}").get("model"));
        // A reference's tag is the package name, then "#", then the widget uid.
        assertEquals("qhf-design#w1", data(s, "refreshData", TAG, "qhf-design", "ref", "{\"uid\":\"w1\"}").get("tag"));
        Map<String, Object> size = data(s, "getImageSize", TAG, "qhf-design", "imageFileName", "logo-file");
        // The sizes come back as doubles, the form the JSON reply gives them.
        assertEquals(3.0, size.get("width"));
        assertEquals(2.0, size.get("height"));
        assertEquals("Done!", data(s, "runtimeKeepAlive").get("data"));
        assertEquals(true, data(s, "squareSaveSchema").get("data"));

        // Once read, the package is served from the session without its upload file.
        FileFactory.clearTempFile(QingTempFileType.UPLOAD, "qhf-design");
        assertEquals(2, ((List<?>) data(s, "loadModel", TAG, "qhf-design").get("references")).size());
        assertEquals(false, post(s, "loadModel", "1001", TAG, "qhf-missing").get("success"));
        // An unknown widget uid is expected to fail, just as an unknown package does.
        assertEquals(false, post(s, "refreshData", "1001", TAG, "qhf-design", "ref", "{\"uid\":\"w9\"}").get("success"));
    }

    @Test
    public void runtimeViewOfThePackagedPublishWithItsAnalysisSchemas() throws Exception {
        DashboardObject dashboard = dashboard(false);
        SchemaBO schemaBO = new SchemaBO();
        schemaBO.setfId("s1");
        schemaBO.setSource(1);
        schemaBO.setIsDefault(true);
        SchemaInfo schemaInfo = new SchemaInfo();
        schemaInfo.setSchemaBO(schemaBO);
        schemaInfo.setSchemaContentFile(local(book("analysis")));
        SchemaObject schemaObject = new SchemaObject();
        schemaObject.setSchemaInfo(schemaInfo);
        // Index 0 is the w1 schema ref from dashboard(), which gets one default analysis schema
        // with the page "analysis".
        dashboard.getDsbRefObjs().get(0).setAnalysisSchemaObjects(Arrays.asList(schemaObject));
        DsbPublishObject publish = new DsbPublishObject();
        publish.setPublishPO(new PublishPO());
        publish.getPublishPO().setId("pub1");
        publish.getPublishPO().setPublishSourceType(PublishSourceEnum.dashboard);
        publish.getPublishPO().setCreatorId("1001");
        // The publish reuses the dashboard's model file and refs, so its runtime refs match the
        // design ones.
        publish.setDsbModelFileName(dashboard.getDsbModelFileName());
        publish.setDsbRefObjs(dashboard.getDsbRefObjs());
        PackageMeta meta = new PackageMeta();
        meta.getPublishObjs().add(publish);
        upload("qhf-runtime", meta);

        String s = "QHFRuntimeDsbService";
        assertTrue(((String) data(s, "loadPublishedDsb", TAG, "qhf-runtime").get("xml")).contains("Sales"));
        String refTag = (String) data(s, "refreshData", TAG, "qhf-runtime", "ref", "{\"uid\":\"w1\"}").get("tag");
        // The ref tag from refreshData picks the reference whose analysis schemas are listed.
        List<Map<String, Object>> attrs = (List<Map<String, Object>>) data(s, "schemaManage_loadAttrs", "tag", refTag).get("data");
        assertEquals("s1", attrs.get(0).get("fId"));
        assertEquals(true, attrs.get(0).get("isDefault"));
        assertEquals("analysis", firstPageName(data(s, "schemaManage_loadContent", "tag", refTag, "fId", "s1").get("modelBook")));
        // A reset is expected to return the widget's own schema "card", not the analysis schema.
        assertEquals("card", firstPageName(data(s, "squareResetSchema", TAG, "qhf-runtime", "ref", "{\"uid\":\"w1\"}").get("model")));
    }
}
