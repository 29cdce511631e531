/*
 * Checks the theme-package import pieces one at a time. Each collector gets a single zip entry,
 * built in memory from a property model's XML, and must fill the matching part of a runtime import
 * model. ImportUtil's path, name-space and cache helpers are called directly. SchemaImExportDomain
 * imports two schemas of the same name against the test database and exports them into a zip whose
 * entry names are then checked. Only the last test touches the database; it starts QingTestServer
 * and clears the schema tables first, so earlier rows cannot take the names it expects.
 */
package com.dornemex.bos.qing.manage.imexport;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.common.PublishInfoCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.DsbPicturePropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.DsbRefCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.DsbWidgetSchemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish.PublishDsbPicturePropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish.PublishDsbRefCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.SubjectBoxCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.SubjectSchemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.publish.PublishQsPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.publish.PublishShcemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.domain.SchemaImExportDomain;
import com.dornemex.bos.qing.manage.imexport.model.po.CardPublishModel;
import com.dornemex.bos.qing.manage.imexport.model.po.QingCenterPublishModel;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.DsbPictureProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishQsFileProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectPublishImportModel;
import com.dornemex.bos.qing.schema.model.SchemaBO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Theme package pieces: the zip-entry collectors, the XML property models, ImportUtil and the
 * schema import and export (SchemaImExportDomain).
 */
public class ManageImExportTest {

    /**
     * Writes xml as the only entry, named path, of an in-memory zip, reads it back and positions
     * the stream on that entry, so the collector reads just that entry's bytes. The path is also
     * handed over split at "/", e.g. "T1/dsb/ref.xml" gives {"T1", "dsb", "ref.xml"}.
     */
    private static void collect(ICollectable collector, IXmlElement xml, String path, AbstractThemeImportModel model)
            throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry(path));
        XmlUtil.save(xml, zos);
        // Closing finishes the entry and flushes its compressed data; without it the bytes read
        // back below would be incomplete.
        zos.close();
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        // A ZipInputStream returns no data until an entry is opened, so the collector would
        // otherwise read nothing.
        zis.getNextEntry();
        collector.collect(zis, path.split("/"), model);
    }

    /**
     * Builds one outer map reference (uid w1, type map, full path $user$/G/map1) through
     * createOutSideRef and createRefMap. The second test expects the full path to come back
     * unchanged in the first map.
     */
    private static List<Map<String, String>> refs() {
        Map<String, String> ref = new HashMap<String, String>();
        ref.put("uid", "w1");
        ref.put("refType", "map");
        ref.put("fullPath", "$user$/G/map1");
        return ImportUtil.createRefMap(ImportUtil.createOutSideRef(Collections.singletonList(ref), true));
    }

    @Test
    public void collectorsReadPackageEntriesIntoTheImportModels() throws Exception {
        DashboardImportModel dashboard = new DashboardImportModel();
        ExportDsbRefProperty dsbRef = new ExportDsbRefProperty();
        dsbRef.setReference(refs());
        collect(new DsbRefCollector(), dsbRef.toXml(), "T1/dsb/ref.xml", dashboard);
        DsbPictureProperty picture = new DsbPictureProperty();
        picture.setCategoryName("Logos");
        picture.setImageName("logo.png");
        picture.setRefType("picture");
        collect(new DsbPicturePropertyCollector(), picture.toXml(), "T1/dsb/p/picture.xml", dashboard);
        ExportDsbSchemaProperty schema = new ExportDsbSchemaProperty();
        schema.setUid("w1");
        collect(new DsbWidgetSchemaPropertyCollector(), schema.toXml(), "T1/dsb/s/schema.xml", dashboard);
        // The collected reference list keeps the uid of the map written into ref.xml.
        assertEquals("w1", dashboard.getDsbRefProperty().getReference().get(0).get("uid"));
        assertEquals("Logos", ((DsbPictureProperty) dashboard.getContentProperties(RefTypeEnum.picture).get(0)).getCategoryName());
        // The widget schema property is expected under RefTypeEnum.subject although no ref type
        // was set on it.
        assertEquals("w1", dashboard.getContentProperties(RefTypeEnum.subject).get(0).getUid());

        QingCenterPublishModel qingCenter = new QingCenterPublishModel();
        qingCenter.setCatalog("Sales");
        DashboardPublishImportModel dsbPublish = new DashboardPublishImportModel();
        // The collector is built with an empty QingCenterPublishModel and dsbPublish, and the
        // assertions below read dsbPublish. The test therefore expects the catalog, and the
        // publish collectors' reference and picture output, to end up there even though those
        // collectors are given the dashboard model.
        collect(new PublishInfoCollector(new QingCenterPublishModel(), dsbPublish), qingCenter.toXml(), "T1/publish/qingcenter/P1/p.xml", dashboard);
        collect(new PublishDsbRefCollector(), dsbRef.toXml(), "T1/publish/qingcenter/P1/ref.xml", dashboard);
        collect(new PublishDsbPicturePropertyCollector(), picture.toXml(), "T1/publish/qingcenter/P1/pic.xml", dashboard);
        assertEquals("Sales", ((QingCenterPublishModel) dsbPublish.getPublishModel()).getCatalog());
        assertEquals(1, dsbPublish.getDsbRefProperty().getReference().size());
        assertEquals(1, dsbPublish.getContentProperties(RefTypeEnum.picture).size());

        SubjectImportModel subject = new SubjectImportModel();
        collect(new SubjectBoxCollector(), new Box().toXml(), "T2/subject/box.xml", subject);
        ExportSchemaProperty schemaProperty = new ExportSchemaProperty();
        // The schema property has no name set, yet "mine" is expected as its name, and
        // "analysis/mine" as its key in the schema import models; both follow the entry path under
        // "s/".
        collect(new SubjectSchemaPropertyCollector(), schemaProperty.toXml(), "T2/subject/s/analysis/mine/qing-schema.xml", subject);
        CardPublishModel card = new CardPublishModel();
        card.setCardGroup("Cards");
        SubjectPublishImportModel subjectPublish = new SubjectPublishImportModel();
        collect(new PublishInfoCollector(new CardPublishModel(), subjectPublish), card.toXml(), "T2/publish/card/P2/p.xml", subject);
        ExportPublishQsFileProperty qs = new ExportPublishQsFileProperty();
        qs.setEntityName("Orders");
        collect(new PublishQsPropertyCollector(), qs.toXml(), "T2/publish/card/P2/card_qs.xml", subject);
        ExportPublishSchemaProperty publishSchema = new ExportPublishSchemaProperty();
        publishSchema.setSchemaName("pub");
        collect(new PublishShcemaPropertyCollector(), publishSchema.toXml(), "T2/publish/card/P2/schema.xml", subject);
        assertNotNull(subject.getBox());
        assertEquals("mine", subject.getSchemaImportModels().get("analysis/mine").getSchemaProperty().getName());
        assertEquals("Cards", ((CardPublishModel) subjectPublish.getPublishModel()).getCardGroup());
        assertEquals("Orders", subjectPublish.getPublishQsFileProperties().get(0).getEntityName());
        assertEquals("pub", subjectPublish.getPublishSchemaProperty().getSchemaName());
    }

    /**
     * Covers three behaviours. A path without a name-space prefix gets $user$, while one that
     * already has a prefix keeps it. getImportCache keeps the first value stored for a key and
     * returns it again when a later value is passed. clearImportCache runs last so this key is
     * gone for other tests that use the same cache.
     */
    @Test
    public void importUtilMapsPathsNameSpacesAndReferences() throws Exception {
        assertEquals("$user$/Logos/a.png", ImportUtil.getFullPathWithNameSpace("Logos/a.png"));
        assertEquals("$common$/Logos/a.png", ImportUtil.getFullPathWithNameSpace("$common$/Logos/a.png"));
        assertEquals("1", ImportUtil.getNameSpaceCode("$system$"));
        assertEquals("$user$/G/map1", refs().get(0).get("fullPath"));
        assertEquals("first", ImportUtil.getImportCache("k", "first"));
        assertEquals("first", ImportUtil.getImportCache("k", "second"));
        ImportUtil.clearImportCache();
    }

    @Test
    public void schemasImportUnderAFreeNameAndExportIntoTheZip() throws Exception {
        QingTestServer.get();
        // Emptied so that "mine" is free at the first import and the export sees only this test's
        // schemas.
        clear("T_QING_SASCHEMA", "T_QING_SASCHEMA_CONTENT", "T_QING_SASCHEMA_REF", "T_QING_SARELATION");
        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        List<String> entries = new ArrayList<String>();
        try {
            SchemaImExportDomain domain = new SchemaImExportDomain();
            domain.setDbExcuter(dbExcuter);
            String[] ids = new String[2];
            // The second import finds "mine" taken; the final assertion expects it to be stored as
            // "mine_1".
            for (int i = 0; i < 2; i++) {
                SchemaBO bo = new SchemaBO();
                bo.setSchemaName("mine");
                bo.setSource(1);
                bo.setBizTag("T1");
                bo.setUserId("1001");
                ids[i] = domain.importSchema(bo, refs(), PackageRows.book("card"));
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(zip);
            domain.exportSchema("1001", "T1", "T1", zos);
            // Closing finishes the last exported entry before the bytes are read back.
            zos.close();
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                entries.add(entry.getName());
            }
        } finally {
            // Runs even when import or export throws, so the connection is released in every case.
            // The assertion comes after it, so it runs only once the connection is released.
            dbExcuter.release();
        }
        // containsAll lets the export add further entries without failing the test, and the
        // message lists the actual entry names when it does fail.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("T1/square/mine/mine.qing-schema",
                "T1/square/mine_1/qing-schema.xml", "T1/square/mine_1/mine_1.qing-schema")));
    }
}
