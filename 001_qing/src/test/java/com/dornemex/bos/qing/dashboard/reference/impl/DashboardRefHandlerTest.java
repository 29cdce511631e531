/*
 * Tests the picture reference handler that RefHandlerFactory returns, plus the handler for an
 * unsupported type, against the dashboard, publish and timed-push reference tables. Setup places
 * theme T1, publish pub1, mail config mail1 and a library image logo-file for user 1001. One test
 * runs the handler's create, save, copy, delete and publish and push variants. Another uses its
 * id/path switcher to rewrite every table that keeps picture references, robot-push thumbnail JSON
 * included. The last two build an import model through importPicture and check the library and
 * reference rows under the ignore, rename and overwrite strategies.
 */
package com.dornemex.bos.qing.dashboard.reference.impl;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.imexport.PackageRows.png;
import static com.dornemex.bos.qing.imexport.PackageRows.ref;
import static com.dornemex.bos.qing.imexport.PackageRows.store;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.exception.UnsupportedDsbRefSourceException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.IRefHandler;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.DsbPictureProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dashboard reference handlers the factory gives by type, the picture id/path switch over
 * every place that keeps picture references, and picture export and import with each strategy.
 */
public class DashboardRefHandlerTest {

    /**
     * Full-path JSON for the setup's library image: user namespace, category Logos, name logo.png.
     * Both createReference and the switcher are expected to produce it.
     */
    private static final String PATH = "{\"nameSpace\":\"user\",\"groupName\":\"Logos\",\"name\":\"logo.png\"}";

    private DBExcuter db;
    private QingContext alice;
    private PictureHandler picture;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        // Every table the picture handler reads or writes is emptied, including the image library
        // and file resources, because other test classes share them.
        clear("T_QING_THEME", "T_QING_PUBLISH", "T_QING_DSB_REF", "T_QING_PUB_DSB_REF", "T_QING_TP_DSB_REF", "T_QING_PUB_EMAIL_CONF",
                "T_QING_PUSH_CONFIG_INFO", "T_QING_IMGLIB_CATEGORY", "T_QING_IMGLIB_IMG_INFO", "T_QING_FILE_RESOURCE");
        sql("INSERT INTO T_QING_THEME (FID, FUSERID, FNAME, FTYPE) VALUES ('T1', '1001', 'Sales', '1')");
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FTYPE, FCREATORID) VALUES ('pub1', 'Board', '5', '1001')");
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FUSERID) VALUES ('mail1', '1001')");
        PackageRows.libraryImage("1001", "user");
        db = new DBExcuter(QingTestServer.DB_URL);
        alice = PackageRows.login("1001");
        // The factory picks the handler by reference type. For picture it returns a
        // PictureHandler, cast here so its switcher can be fetched later.
        picture = (PictureHandler) RefHandlerFactory.createHandler(RefTypeEnum.picture, db, alice, new TransactionManagement(db));
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        db.release();
    }

    private List<String> column(String sql) throws Exception {
        return PackageRows.column(db, sql);
    }

    @Test
    public void factoryGivesPictureAndUnsupportedHandlersThatKeepTheirRows() throws Exception {
        // Given only refToId, creation looks the file up in the library and fills both the path
        // JSON and the widget source path.
        ReferenceMap created = (ReferenceMap) picture.createReference(Collections.singletonMap("refToId", "logo-file")).get("ref");
        assertEquals(PATH, created.getRefToFullPath());
        assertEquals("Logos/logo.png", created.get("widgetSourcePath"));
        picture.saveOrUpdateReference("T1", created);
        picture.saveOrUpdateReference("T1", ref(null, "u2", "picture", "gone-file"));
        // The second reference points at a file the library lacks, so it is stored by path with
        // FREFTOID as a single space. Descending order puts logo-file first.
        assertEquals(asList("logo-file", " "), column("SELECT FREFTOID FROM T_QING_DSB_REF ORDER BY FREFTOID DESC"));
        picture.copyReference("T1", "T2", created, null);
        picture.deleteReference("T1", created);
        // Copy adds a T2 row and delete removes only the created T1 row, so the gone-file row
        // stays in T1 and the copy sits in T2.
        assertEquals(asList("T1", "T2"), column("SELECT FDSBID FROM T_QING_DSB_REF ORDER BY FDSBID"));

        picture.savePublishReference("T1", "pub1", ref(null, "u1", "picture", "logo-file"), null);
        picture.updatePublishedRef("pub1", ref(null, "u1", "picture", "gone-file"));
        // Updating a published reference to a missing file blanks its target id in the same way.
        assertEquals(asList(" "), column("SELECT FREFTOID FROM T_QING_PUB_DSB_REF"));
        picture.deletePublishedRef("pub1", "u1", null);
        // 6 is the timed-push source type, the same FSOURCETYPE the switch test gives mail1's row.
        picture.saveTimingPushReference("T1", "mail1", 6, ref(null, "u1", "picture", "logo-file"));
        picture.updateTimingPushReference("mail1", 6, ref(null, "u1", "picture", "logo-file"));
        assertEquals(asList("logo-file"), column("SELECT FREFTOID FROM T_QING_TP_DSB_REF"));
        picture.deleteTimingPushReference("mail1", ref(null, "u1", "picture", null), 6);
        // The two deletes leave no rows in either the publish or the timed-push reference table.
        assertEquals(0, column("SELECT FID FROM T_QING_PUB_DSB_REF UNION ALL SELECT FID FROM T_QING_TP_DSB_REF").size());

        // map has no handler of its own, so the factory returns UnsupportedWidgetSourceHandler. It
        // refuses createReference, still copies rows, and returns null for the full path.
        IRefHandler unsupported = RefHandlerFactory.createHandler(RefTypeEnum.map, db, alice, null);
        try {
            unsupported.createReference(new HashMap<String, String>());
            // Reached only when createReference threw nothing, and it fails the test.
            assertTrue(false);
        } catch (UnsupportedDsbRefSourceException e) {
            assertTrue(unsupported instanceof UnsupportedWidgetSourceHandler);
        }
        unsupported.copyReference("T2", "T3", ref(null, "u9", "map", null), null);
        assertNull(unsupported.loadRefFullPath(ref(null, "u9", "map", null), "1001"));
        assertEquals(asList("T3"), column("SELECT FDSBID FROM T_QING_DSB_REF WHERE FUID = 'u9'"));
    }

    @Test
    public void switchMovesEveryPictureReferenceBetweenIdAndPath() throws Exception {
        // Column prefix shared by the three reference tables; each insert then adds that table's
        // own owner columns.
        String columns = " (FID, FREFTOID, FFULLPATH, FREFTYPE, ";
        sql("INSERT INTO T_QING_DSB_REF" + columns + "FUID, FDSBID) VALUES ('d1', 'logo-file', ' ', 'picture', 'u1', 'T1')");
        sql("INSERT INTO T_QING_PUB_DSB_REF" + columns + "FUID, FPUBLISHID) VALUES ('p1', 'logo-file', ' ', 'picture', 'u1', 'pub1')");
        // Two timed-push rows: source type 6 for mail1, and 2 for robot push config r1, inserted
        // next, whose thumbnail JSON also names logo-file.
        sql("INSERT INTO T_QING_TP_DSB_REF" + columns + "FSOURCEID, FSOURCETYPE) VALUES ('t1', 'logo-file', ' ', 'picture', 'mail1', 6)");
        sql("INSERT INTO T_QING_TP_DSB_REF" + columns + "FSOURCEID, FSOURCETYPE) VALUES ('t2', 'logo-file', ' ', 'picture', 'r1', 2)");
        sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FUSERID, FSOURCETYPE, FPUSHTARGET, FTHUMBNAILPATH, FCREATETIME)"
                + " VALUES ('r1', '1001', 'dashboard', '0', '{\"imageFileName\":\"logo-file\"}', CURRENT_TIMESTAMP)");
        AbstractSwitchPathAndIdHandler switcher = (AbstractSwitchPathAndIdHandler) picture.getSwitchPathAndIdHandler();
        assertEquals(PATH, switcher.switchRefIdToPath("logo-file", "1001"));
        assertEquals("logo-file", switcher.switchRefPathToId(PATH, "1001"));
        // Path-to-id works both from the JSON and from the category and image name given
        // separately.
        assertEquals("logo-file", switcher.switchRefPathToId("Logos", "logo.png", "1001"));

        String refs = "SELECT FFULLPATH FROM T_QING_DSB_REF UNION ALL SELECT FFULLPATH FROM T_QING_PUB_DSB_REF"
                + " UNION ALL SELECT FFULLPATH FROM T_QING_TP_DSB_REF";
        // Id-to-path fills FFULLPATH in all four reference rows and adds the path model to the
        // robot push thumbnail JSON.
        switcher.updateRefIdToPath(PATH, "logo-file", "1001");
        assertEquals(asList(PATH, PATH, PATH, PATH), column(refs));
        assertTrue(column("SELECT FTHUMBNAILPATH FROM T_QING_PUSH_CONFIG_INFO").get(0).contains("\"imageFullPathModel\":" + PATH));
        // Path-to-id puts logo-file back in each FREFTOID and returns the thumbnail JSON to
        // holding only the file name.
        switcher.updateRefPathToId(PATH, "logo-file", "");
        assertEquals(Collections.nCopies(4, "logo-file"), column(refs.replace("FFULLPATH", "FREFTOID")));
        assertEquals(asList("{\"imageFileName\":\"logo-file\"}"), column("SELECT FTHUMBNAILPATH FROM T_QING_PUSH_CONFIG_INFO"));
    }

    @Test
    public void pictureIsExportedAndImportedWithEachStrategy() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        // Export writes under the dsb folder: first the picture's property XML, then the reference
        // entry.
        picture.exportRefContent("T1", "dsb", false, ref(null, "u1", "picture", "logo-file"), zos);
        zos.close();
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        assertTrue(zis.getNextEntry().getName().matches("dsb/qing-dsb-picture/.+/qing-dsb-picture.xml"));
        DsbPictureProperty property = new DsbPictureProperty();
        property.fromXml(XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis)));
        // The user namespace appears in the export as $user$.
        assertEquals("$user$", property.getNameSpace());
        assertTrue(zis.getNextEntry().getName().endsWith("qing-dsb-ref-picture"));

        // Row d0 in T1 refers to the existing library file, so the overwrite step can show it
        // being repointed.
        sql("INSERT INTO T_QING_DSB_REF (FID, FUID, FDSBID, FREFTOID, FFULLPATH, FREFTYPE) VALUES ('d0', 'u0', 'T1', 'logo-file', ' ', 'picture')");
        importPicture("ignore", property);
        // ignore keeps the library image already matching category and name, adds none, and points
        // the imported T2 reference at logo-file.
        assertEquals(asList("logo-file"), column("SELECT FIMAGEFILENAME FROM T_QING_IMGLIB_IMG_INFO"));
        assertEquals(asList("logo-file"), column("SELECT FREFTOID FROM T_QING_DSB_REF WHERE FDSBID = 'T2'"));
        importPicture("rename", property);
        // rename adds a second image named logo.png with its own file.
        assertEquals(2, column("SELECT FID FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = 'logo.png'").size());
        // The reference goes to the package's own copy, not to the library's image of that name.
        assertEquals(column("SELECT FIMAGEFILENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME <> 'logo-file'"),
                column("SELECT FREFTOID FROM T_QING_DSB_REF WHERE FDSBID = 'T2'"));
        // Removes the renamed copy so that only i1 is left before overwrite.
        sql("DELETE FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME <> 'logo-file'");
        importPicture("overwrite", property);
        List<String> file = column("SELECT FIMAGEFILENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FID = 'i1'");
        // overwrite gives i1 a new file, d0 follows it, and the old logo-file is gone from the
        // store.
        assertEquals(file, column("SELECT FREFTOID FROM T_QING_DSB_REF WHERE FID = 'd0'"));
        assertFalse(FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, "logo-file").exists());
    }

    @Test
    public void ignoringADuplicateKeepsItsCategoryAfterAnotherPictureMadeANewOne() throws Exception {
        DsbPictureProperty fresh = new DsbPictureProperty();
        fresh.setCategoryName("New");
        fresh.setImageName("new.png");
        DsbPictureProperty duplicate = new DsbPictureProperty();
        duplicate.setCategoryName("Logos");
        duplicate.setImageName("logo.png");
        // fresh forces a new category New, while duplicate matches the setup's image in Logos.
        // That image must stay in category c1 and not take the category just created.
        importPicture("ignore", fresh, duplicate);
        assertEquals(asList("Logos", "New"), column("SELECT FNAME FROM T_QING_IMGLIB_CATEGORY ORDER BY FNAME"));
        assertEquals(asList("c1"), column("SELECT FCATEGORYID FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = 'logo.png'"));
    }

    private void importPicture(String strategy, DsbPictureProperty... properties) throws Exception {
        // Clears T2's references left by the previous strategy, so each import is checked on its
        // own.
        sql("DELETE FROM T_QING_DSB_REF WHERE FDSBID = 'T2'");
        DashboardImportModel model = new DashboardImportModel();
        // File keys include the strategy name, so each call has its own upload and PNG keys.
        model.setZipFile(FileFactory.newFileVisitor(QingTempFileType.UPLOAD, "pkg-" + strategy));
        model.setSourceStrategy(strategy);
        model.setContentProperties(RefTypeEnum.picture, new ArrayList<AbstractExportRefProperty>(asList(properties)));
        List<String> fileKeys = new ArrayList<String>();
        for (DsbPictureProperty property : properties) {
            // One 4x4 PNG per property goes into the upload store, and the keys are handed to the
            // model in property order.
            fileKeys.add(store(QingTempFileType.UPLOAD, "png-" + strategy + property.getImageName(), png(4, 4)));
        }
        model.setFileKeys(RefTypeEnum.picture, fileKeys);
        Map<String, String> refInfo = new HashMap<String, String>();
        refInfo.put("refType", "picture");
        refInfo.put("uid", "w1");
        // A single widget reference w1 to Logos/logo.png; importRefContent writes it to T2.
        refInfo.put("fullPath", "Logos/logo.png");
        model.setDsbRefProperty(new ExportDsbRefProperty());
        model.getDsbRefProperty().setReference(asList(refInfo));
        picture.importRefContent("T2", model, new ArrayList<IQingFile>());
    }
}
