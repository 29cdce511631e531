/*
 * Round trip of a package. The test builds a PackageMeta holding a preset dashboard, a publish
 * with a data model and a subject qs file, a library picture and a bill integration. It exports
 * this through a subclass that only hands back that meta, then checks the zip entries and the
 * package-meta.xml read back from the zip. Next it caches a copy holding only the publish, as JSON
 * in the session, and reads it back. Last, it copies the zip into the upload store and imports it
 * as user 1002. The strategy and the integration reader are registered globally before the export,
 * because reading the Bill node back from package-meta.xml goes through that reader. The database
 * tables, the file store and the current context are shared with other tests.
 */
package com.dornemex.bos.qing.imexport.exporter.common;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.imexport.PackageRows.column;
import static com.dornemex.bos.qing.imexport.PackageRows.local;
import static com.dornemex.bos.qing.imexport.PackageRows.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingAppLocalTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.imexport.importer.pkg.domain.ImportPKGDomain;
import com.dornemex.bos.qing.imexport.model.Environment;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.Integration;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.integration.IntegratedType;
import com.dornemex.bos.qing.imexport.model.integration.IntegratedXmlHelper;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DashboardQsInfo;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbDataModelObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.strategy.QHFStrategy;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The export-then-import round trip of a package: AbstractExportDomain.doExport writes the zip
 * with package-meta.xml, which PackageMeta reads back, an ImportedModel keeps in the session and
 * ImportPKGDomain imports.
 */
public class PackageExportTest {

    /**
     * The package the exporter under test gathers.
     */
    private static class MetaExport extends AbstractExportDomain {
        /**
         * This meta is returned unchanged from export, so doExport only writes what the test has
         * already gathered.
         */
        private final PackageMeta meta;

        MetaExport(PackageMeta meta) {
            this.meta = meta;
        }

        /**
         * params is ignored.
         */
        @Override
        protected PackageMeta export(Map<String, String> params) {
            return meta;
        }
    }

    /**
     * A bill integration node that writes one filter file.
     */
    private static class BillNode extends Integration.AbstractIntegratedSubNode {
        public IXmlElement toXml() {
            // The registered reader turns XML back into a BillNode only when a "Bill" child is
            // present, so this element name must match it.
            IXmlElement bill = XmlUtil.createNode("Bill");
            bill.setAttribute("name", "orders");
            return bill;
        }

        public void exportFile(ZipOutputStream zos) throws IOException {
            // This entry is checked later in the zip's entry list.
            zos.putNextEntry(new ZipEntry("bill/orders.filter"));
            zos.write(1);
        }
    }

    @Test
    public void exportedPackageReadsBackCachesInTheSessionAndImports() throws Exception {
        QingTestServer.get();
        // Clearing the tables lets the get(0) queries on user 1002 and on widget w2 see only the
        // rows this test creates.
        clear("T_QING_IMGLIB_CATEGORY", "T_QING_IMGLIB_IMG_INFO", "T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_DSB_CONTENT",
                "T_QING_DSB_REF", "T_QING_DSB_REF_CONTENT");
        // Category type "user" puts the picture under user 1001. The read-back meta is expected to
        // give it namespace "$user$".
        PackageRows.libraryImage("1001", "user");
        QingContext alice = PackageRows.login("1001");
        CustomStrategyRegistrar.register(new QHFStrategy());
        // The reader returns null when there is no Bill child, so only XML that contains one turns
        // into a BillNode.
        IntegratedXmlHelper.regist(IntegratedType.bill, new IntegratedXmlHelper.IGetIntegrationFromXml() {
            public Integration.AbstractIntegratedSubNode fromXml(IXmlElement xml, String type, String version) {
                return xml.getChild("Bill") == null ? null : new BillNode();
            }
        });

        PackageMeta meta = new PackageMeta();
        // preset is true so that isPreset can be checked after the round trip.
        DashboardObject dashboard = PackageRows.dashboard(true);
        meta.getDashboardObjs().add(dashboard);
        DsbPublishObject publish = new DsbPublishObject();
        PublishPO publishPO = new PublishPO();
        publishPO.setId("pub1");
        publishPO.setName("Board");
        publishPO.setPublishSourceType(PublishSourceEnum.dashboard);
        publishPO.setCreatorId("1001");
        publish.setPublishPO(publishPO);
        // The name is kept so the test can check that the export removes this local file.
        String publishModel = local("<Dashboard/>".getBytes("UTF-8"));
        publish.setDsbModelFileName(publishModel);
        DsbCarryDataInfo carryData = new DsbCarryDataInfo();
        DsbDataModelObject dataModel = new DsbDataModelObject();
        dataModel.setBoxFileName(local("<Box/>".getBytes("UTF-8")));
        // refUid "w1" ties the data model to the dashboard's schema widget. The cached copy is
        // checked for this value.
        dataModel.setRefUid("w1");
        carryData.setDsbDataModelObjects(Arrays.asList(dataModel));
        DashboardQsInfo qsInfo = new DashboardQsInfo();
        Map<String, String> qs = new HashMap<String, String>();
        qs.put("entityName", "Orders");
        // The qs file is expected in the zip as qs/orders-qs.qs.
        qs.put("file", store(QingTempFileType.TEMP_QS, "orders-qs", new byte[] { 5 }));
        qs.put("refUid", "w1");
        qsInfo.getSubjectQsList().add(qs);
        carryData.setDashboardQsInfo(qsInfo);
        publish.setCarryDataInfo(carryData);
        meta.getPublishObjs().add(publish);
        // "logo-file" is the file that libraryImage stored. It is expected in the zip as
        // picture/logo-file.png.
        meta.getResources().getPictureFileNames().add("logo-file");
        // The environment is built from alice, so account id "1001" is expected when it is read
        // back.
        meta.setEnvironment(new Environment.Builder().setSceneType("export").createHasEnvironment(alice));
        meta.addIntegration(IntegratedType.bill, new BillNode());

        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        String zipName;
        try {
            MetaExport export = new MetaExport(meta);
            export.setDbExcuter(dbExcuter);
            export.setTx(new TransactionManagement(dbExcuter));
            export.setQingContext(alice);
            // The returned name is looked up in the EXPORT temp store below.
            zipName = export.doExport(new HashMap<String, String>());
        } finally {
            // Released in finally, so the connection closes even if the export throws.
            dbExcuter.release();
        }
        // Both local model files are expected to be gone once the export has written them into the
        // zip.
        assertFalse(FileFactory.newFileVisitor(QingAppLocalTempFileType.LOCAL_TEMP, dashboard.getDsbModelFileName()).exists());
        assertFalse(FileFactory.newFileVisitor(QingAppLocalTempFileType.LOCAL_TEMP, publishModel).exists());

        Set<String> entries = new HashSet<String>();
        PackageMeta read = new PackageMeta();
        InputStream in = FileFactory.newFileVisitor(QingTempFileType.EXPORT, zipName).getInputStream();
        ZipInputStream zis = new ZipInputStream(in);
        // Each entry name is recorded. Only package-meta.xml is parsed, and its bytes are read
        // from the current entry of the stream.
        for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
            entries.add(entry.getName());
            if (entry.getName().equals("package-meta.xml")) {
                read.fromXml(XmlUtil.loadRootElement(new java.io.ByteArrayInputStream(
                        com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil.getBytesFromZipInputStream(zis))));
            }
        }
        zis.close();
        // containsAll accepts extra entries. The names follow the ids: theme T1 becomes
        // model/T1.dsb, ref r1 becomes schema/r1.schema, and publish pub1 becomes model/pub1.dsb.
        // The message lists all entries if the check fails.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("model/T1.dsb", "schema/r1.schema", "model/pub1.dsb",
                "qs/orders-qs.qs", "picture/logo-file.png", "bill/orders.filter")));
        assertEquals("Sales", read.getDashboardObjs().get(0).getThemeVO().getThemeName());
        assertTrue(read.getDashboardObjs().get(0).getThemeVO().isPreset());
        // The two refs are r1 (schema) and r2 (picture).
        assertEquals(2, read.getDashboardObjs().get(0).getDsbRefObjs().size());
        assertEquals("$user$", read.getResources().getPictures().get(0).getNameSpace());
        assertEquals("Qing", read.getEnvironment().getProduct().getName());
        assertEquals("1001", read.getEnvironment().getAccount().getId());
        assertTrue(read.getIntegration(IntegratedType.bill) instanceof BillNode);

        ImportedModel imported = new ImportedModel();
        imported.setTag("pkg1");
        PackageMeta publishOnly = new PackageMeta();
        publishOnly.getPublishObjs().add(read.getPublishObjs().get(0));
        // This meta holds only the publish, so the JSON carries just that object.
        imported.setPackageMeta(publishOnly);
        // The key comes from the instance's tag, and the lookup below builds it from "pkg1"
        // through the static method; the two must give the same key.
        QingSessionUtil.getQingSessionImpl().set(imported.getCacheKey(), imported.toJson());
        ImportedModel cached = QingSessionUtil.getCache(ImportedModel.getCacheKey("pkg1"), ImportedModel.class);
        DsbPublishObject cachedPublish = (DsbPublishObject) cached.getPackageMeta().getPublishObjs().get(0);
        // The cast checks that the JSON round trip restores the DsbCarryDataInfo subtype along
        // with its data models.
        assertEquals("w1", ((DsbCarryDataInfo) cachedPublish.getCarryDataInfo()).getDsbDataModelObjects().get(0).getRefUid());

        // The package imports into another user's store: the picture first, then the dashboard
        // pointing at it.
        store(QingTempFileType.UPLOAD, "round-trip", FileFactory.getFileContent(QingTempFileType.EXPORT, zipName));
        QingContext bob = PackageRows.login("1002");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        try {
            ImportPKGDomain importer = new ImportPKGDomain();
            importer.setDbExcuter(dbExcuter);
            importer.setTx(new TransactionManagement(dbExcuter));
            importer.setQingContext(bob);
            // The upload name "round-trip" is the file stored just above, and "rename" is the
            // strategy.
            importer.importSelected("round-trip", null, "rename", true, null, null);
            String themeId = column(dbExcuter, "SELECT FID FROM T_QING_THEME WHERE FUSERID = '1002' AND FNAME = 'Sales'").get(0);
            // The theme row found for user 1002 loads a dashboard whose title came from the
            // exported model file.
            assertEquals("Sales", new DashboardDao(dbExcuter).loadDashboard(themeId).toXml().getAttribute("title"));
            String imageFile = column(dbExcuter, "SELECT FIMAGEFILENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FUSERID = '1002'").get(0);
            // Widget w2 must now point at the image file made for user 1002, not at "logo-file",
            // and exactly one such ref row is expected.
            assertEquals(Arrays.asList(imageFile), column(dbExcuter, "SELECT FREFTOID FROM T_QING_DSB_REF WHERE FUID = 'w2'"));
            // w1's schema content is book("card"), so one page.
            assertEquals(1, PackageRows.readBook(new DashboardDao(dbExcuter).loadShemaContent("w1", themeId)).getPages().size());
        } finally {
            dbExcuter.release();
        }
        // There is no @After in this class, so the current context is reset here.
        QingContext.setCurrent(null);
    }
}
