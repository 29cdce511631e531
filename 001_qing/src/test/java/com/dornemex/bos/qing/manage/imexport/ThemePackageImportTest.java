/*
 * Builds a theme package zip on disk for group "Sales". It holds a subject theme "Orders" with its
 * Box, a default schema and a card publish. It also holds a dashboard theme "Board" whose widget
 * schema points at that subject and carries a nested map reference, plus a picture and an
 * analysis-centre publish. The package is imported as the preset user through
 * PresetManageDomain.importPkg, and the rows written to the theme, schema, dashboard, image,
 * publish and file-resource tables are checked. The second test imports the same file again as a
 * preset, then through ImExportDomain.importSelectedTheme with the ignore, rename and overwrite
 * strategies, a selection, a group rename and an overwrite that fails. Before each test the tables
 * are cleared, a fresh temporary root is set as the QingPresetStrategy.ROOTS property and the
 * preset user is logged in. After each test the context and the property are reset and the
 * connection is released.
 */
package com.dornemex.bos.qing.manage.imexport;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.imexport.PackageRows.column;
import static com.dornemex.bos.qing.imexport.PackageRows.png;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.manage.imexport.domain.ImExportDomain;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.model.po.CardPublishModel;
import com.dornemex.bos.qing.manage.imexport.model.po.ExportThemeModel;
import com.dornemex.bos.qing.manage.imexport.model.po.QingCenterPublishModel;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.DsbPictureProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishQsFileProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.preset.domain.PresetManageDomain;
import com.dornemex.bos.qing.preset.strategy.QingPresetStrategy;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A theme package (no package-meta.xml) imported through PresetManageDomain.importPkg as the
 * preset user: a subject with its Box and a schema, and a dashboard with its content, a widget
 * schema on the subject (with an outer map reference) and a picture; then the three strategies.
 */
public class ThemePackageImportTest {

    /**
     * Lists one line per theme as "group/name type", sorted, so assertions can compare fixed
     * lists. The package below gives type "0" to the subject theme and "1" to the dashboard.
     */
    private static final String THEMES = "SELECT G.FNAME || '/' || T.FNAME || ' ' || T.FTYPE FROM T_QING_THEME T"
            + " INNER JOIN T_QING_THEME_GROUP G ON G.FID = T.FTHEMEGROUPID ORDER BY 1";

    private DBExcuter db;
    private QingContext context;
    private File root;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        // Every table the import writes is emptied, so row counts in the tests count only rows
        // from this run.
        clear("T_QING_THEME", "T_QING_THEME_GROUP", "T_QING_THEME_MODEL", "T_QING_SASCHEMA", "T_QING_SARELATION",
                "T_QING_SASCHEMA_CONTENT", "T_QING_DSB_CONTENT", "T_QING_DSB_REF", "T_QING_DSB_REF_CONTENT",
                "T_QING_IMGLIB_CATEGORY", "T_QING_IMGLIB_IMG_INFO", "T_QING_PUBLISH", "T_QING_PUBLISH_GROUP", "T_QING_CENTER",
                "T_QING_CENTER_RELATION", "T_QING_FILE_RESOURCE", "T_QING_PUB_DSB_CONTENT", "T_QING_PUB_DSB_REF", "T_QING_PUB_DSB_REF_CONT");
        root = Files.createTempDirectory("qing-theme-pkg").toFile();
        // The package is written under this root, and importPkg is given a path relative to it.
        System.setProperty(QingPresetStrategy.ROOTS, root.getPath());
        db = new DBExcuter(QingTestServer.DB_URL);
        // The returned context is handed to both import domains.
        context = PackageRows.login(IntegratedHelper.getPresetUserId());
    }

    @After
    public void release() {
        // Resetting the thread's context and the property keeps later tests from running as the
        // preset user or from reading this run's root.
        QingContext.setCurrent(null);
        System.clearProperty(QingPresetStrategy.ROOTS);
        db.release();
    }

    private static byte[] xml(IXmlElement element) {
        return XmlUtil.toByteArray(element);
    }

    /**
     * Gives each theme the id name + "-id", e.g. "Orders-id". The tests look up the stored FID by
     * name rather than relying on this id.
     */
    private static ExportThemeModel theme(String name, String type) {
        ExportThemeModel theme = new ExportThemeModel();
        theme.setName(name);
        theme.setId(name + "-id");
        theme.setThemeType(type);
        return theme;
    }

    /**
     * The entries array alternates entry path and entry bytes; paths under Sales/Orders belong to
     * the subject theme and paths under Sales/Board to the dashboard. The picture bytes are a
     * parameter so the last test can pass bytes that are not an image. The file is always written
     * to root/preset/subject/sales/sales.zip, replacing any earlier package there, and importPkg
     * reads it from that path.
     */
    private File themePackage(byte[] picturePng) throws Exception {
        ExportSchemaProperty schema = new ExportSchemaProperty();
        schema.setIsDefault("true");
        ExportDsbSchemaProperty widget = new ExportDsbSchemaProperty();
        widget.setUid("w1");
        widget.setRefType("subject");
        widget.setFullPath("Sales/Orders");
        // The widget's own reference is a JSON list holding one map reference, m1. The test
        // expects it stored as a child row of the w1 reference.
        widget.setReference("[{\"uid\":\"m1\",\"refType\":\"map\",\"fullPath\":\"$user$/China/Beijing\"}]");
        Map<String, String> pictureRef = new HashMap<String, String>();
        pictureRef.put("uid", "w2");
        pictureRef.put("refType", "picture");
        pictureRef.put("fullPath", "Logos/top.png");
        ExportDsbRefProperty refs = new ExportDsbRefProperty();
        refs.setReference(Collections.singletonList(pictureRef));
        DsbPictureProperty picture = new DsbPictureProperty();
        picture.setCategoryName("Logos");
        picture.setImageName("top.png");
        picture.setRefType("picture");
        picture.setUid("w2");
        CardPublishModel card = new CardPublishModel();
        card.setName("Top card");
        card.setCardGroup("Cards");
        ExportPublishQsFileProperty qs = new ExportPublishQsFileProperty();
        qs.setEntityName("orders");
        QingCenterPublishModel center = new QingCenterPublishModel();
        center.setName("Board view");
        center.setCatalog("Reports/Sales");
        // The order is not theme first: Board's qing-theme.xml follows its widget and picture
        // entries, and each picture's bytes come before its XML. The import is expected to handle
        // entries in this order.
        Object[] entries = { "Sales/Orders/qing-theme.xml", xml(theme("Orders", "0").toXml()),
                "Sales/Orders/qing-subject.box", xml(new Box().toXml()),
                "Sales/Orders/schema/analysis/Mine/qing-schema.xml", xml(schema.toXml()),
                "Sales/Orders/schema/analysis/Mine/Mine.qing-schema", "<schema/>".getBytes("UTF-8"),
                "Sales/Board/qing-dsb-schema/w1/qing-dsb-schema.xml", xml(widget.toXml()),
                "Sales/Board/qing-dsb-schema/w1/qing-dsb.schema", "<book/>".getBytes("UTF-8"),
                "Sales/Board/qing-dsb-picture/p1/qing-dsb-ref-picture", picturePng,
                "Sales/Board/qing-dsb-picture/p1/qing-dsb-picture.xml", xml(picture.toXml()),
                "Sales/Board/qing-theme.xml", xml(theme("Board", "1").toXml()),
                "Sales/Board/qing-dsb.model", "<dashboard/>".getBytes("UTF-8"),
                "Sales/Board/qing-dsb-ref.xml", xml(refs.toXml()),
                "Sales/Orders/cardrepository/Top/schema/subject-pub-card.schema", PackageRows.book("P"),
                "Sales/Orders/cardrepository/Top/cardrepositorypublish.xml", xml(card.toXml()),
                "Sales/Orders/cardrepository/Top/schema/subject-pub-card-schema.xml", xml(new ExportPublishSchemaProperty().toXml()),
                "Sales/Orders/cardrepository/Top/card_qs.xml", xml(qs.toXml()),
                "Sales/Orders/cardrepository/Top/card.qs", new byte[] { 7 },
                "Sales/Board/qingcenter/View/dsb-pub-qingcenter.xml", xml(center.toXml()),
                "Sales/Board/qingcenter/View/dsb-pub-qingcenter.model", xml(new DashboardModel().toXml()),
                "Sales/Board/qingcenter/View/w1/dsb-pub-qingcenter-schema.xml", xml(widget.toXml()),
                "Sales/Board/qingcenter/View/w1/dsb-pub-qingcenter.schema", PackageRows.book("Q") };
        File file = new File(root, "preset/subject/sales/sales.zip");
        file.getParentFile().mkdirs();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        // Takes the pairs two at a time, so the array must have an even length.
        for (int i = 0; i < entries.length; i += 2) {
            zos.putNextEntry(new ZipEntry((String) entries[i]));
            zos.write((byte[]) entries[i + 1]);
        }
        // Closing finishes the last entry and writes the zip's central directory; without it the
        // file is not a complete zip.
        zos.close();
        return file;
    }

    private void importPkg() throws Exception {
        PresetManageDomain domain = new PresetManageDomain();
        domain.setQingContext(context);
        domain.setDbExcuter(db);
        domain.setTx(new TransactionManagement(db));
        // Reads sales.zip from the directory, relative to the root, that themePackage wrote to.
        domain.importPkg("preset/subject/sales/", "sales.zip", "subject");
    }

    private List<String> rows(String sql) throws Exception {
        return column(db, sql);
    }

    @Test
    public void themePackageIsStoredWithItsSubjectDashboardAndPublishes() throws Exception {
        themePackage(png(3, 3));
        importPkg();

        // Exactly the two themes from the package, each in group Sales with its own type.
        assertEquals(asList("Sales/Board 1", "Sales/Orders 0"), rows(THEMES));
        String orders = rows("SELECT FID FROM T_QING_THEME WHERE FNAME = 'Orders'").get(0);
        String board = rows("SELECT FID FROM T_QING_THEME WHERE FNAME = 'Board'").get(0);
        assertEquals(1, rows("SELECT FTHEMEID FROM T_QING_THEME_MODEL WHERE FTHEMEID = '" + orders + "'").size());
        // The subject's schema is stored with the Orders theme's FID as its biz tag, and with the
        // default flag taken from setIsDefault("true").
        assertEquals(asList("Mine " + orders + " TRUE"), rows("SELECT S.FSCHEMANAME || ' ' || S.FBIZTAG || ' ' || R.FISDEFAULT"
                + " FROM T_QING_SASCHEMA S INNER JOIN T_QING_SARELATION R ON R.FSCHEMAID = S.FID"));
        assertEquals(asList("<schema/>"), rows("SELECT UTF8TOSTRING(C.FCONTENT) FROM T_QING_SASCHEMA_CONTENT C"
                + " INNER JOIN T_QING_SASCHEMA S ON S.FID = C.FSCHEMAID WHERE S.FBIZTAG = '" + orders + "'"));
        assertEquals(asList("<dashboard/>"), rows("SELECT UTF8TOSTRING(FCONTENT) FROM T_QING_DSB_CONTENT WHERE FDSBID = '" + board + "'"));
        // The widget points at the stored subject; its map reference hangs under the widget's row.
        String image = rows("SELECT FIMAGEFILENAME FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = 'top.png'").get(0);
        // The reference rows point w1 at the stored subject theme and w2 at the stored image's
        // file name, which is looked up by the image's name.
        assertEquals(asList("w1 subject " + orders, "w2 picture " + image), rows("SELECT FUID || ' ' || FREFTYPE || ' ' || FREFTOID"
                + " FROM T_QING_DSB_REF WHERE FDSBID = '" + board + "' ORDER BY FUID"));
        // The join expects the map reference's FDSBID to hold the w1 reference row's FID, not the
        // dashboard's.
        assertEquals(asList("m1 $user$/China/Beijing"), rows("SELECT R.FUID || ' ' || R.FFULLPATH FROM T_QING_DSB_REF R"
                + " INNER JOIN T_QING_DSB_REF W ON W.FID = R.FDSBID WHERE W.FUID = 'w1'"));
        // The widget schema's bytes are stored against uid w1.
        assertEquals(asList("<book/>"), rows("SELECT UTF8TOSTRING(FCONTENT) FROM T_QING_DSB_REF_CONTENT WHERE FREFUID = 'w1'"));

        // The card publish of the subject, in its card group, with its schema and carried data.
        assertEquals(asList("Top card 5 subject Cards 1"), rows("SELECT P.FNAME || ' ' || P.FTYPE || ' ' || P.FSOURCE || ' ' || G.FNAME"
                + " || ' ' || P.FCARRYDATA FROM T_QING_PUBLISH P INNER JOIN T_QING_PUBLISH_GROUP G ON G.FID = P.FPATH WHERE P.FTAGID = '"
                + orders + "'"));
        String card = rows("SELECT FID FROM T_QING_PUBLISH WHERE FNAME = 'Top card'").get(0);
        // The card's schema is stored with the publish's own FID as its biz tag, while the
        // subject's schema uses the theme's FID.
        assertEquals(asList(card), rows("SELECT S.FBIZTAG FROM T_QING_PUBLISH P INNER JOIN T_QING_SASCHEMA S ON S.FID = P.FSCHEMAID"
                + " WHERE S.FBIZTAG = P.FID"));
        // The card.qs bytes become one file resource for the card publish, named by the entity
        // name "orders".
        assertEquals(asList("orders PUBLISHED"), rows("SELECT FDISPLAYNAME || ' ' || FFROMTYPE FROM T_QING_FILE_RESOURCE WHERE FFROMID = '" + card + "'"));
        // The dashboard publish in the analysis centre path, with its content and widget schema.
        String view = rows("SELECT FID FROM T_QING_PUBLISH WHERE FNAME = 'Board view' AND FTYPE = '1' AND FTAGID = '" + board + "'").get(0);
        // The catalog "Reports/Sales" is expected as a two-level centre path, linked through one
        // relation row that the publish's FPATH points at.
        assertEquals(asList("Reports Sales"), rows("SELECT C1.FNAME || ' ' || C2.FNAME FROM T_QING_PUBLISH P INNER JOIN T_QING_CENTER_RELATION R"
                + " ON R.FID = P.FPATH INNER JOIN T_QING_CENTER C1 ON C1.FID = R.FCENTERID INNER JOIN T_QING_CENTER C2 ON C2.FID = R.FCENTERID1"));
        assertEquals(1, rows("SELECT FID FROM T_QING_PUB_DSB_CONTENT WHERE FPUBLISHID = '" + view + "'").size());
        // The published widget also points at the stored Orders theme.
        assertEquals(asList("w1 " + orders), rows("SELECT FUID || ' ' || FREFTOID FROM T_QING_PUB_DSB_REF WHERE FPUBLISHID = '" + view + "'"));
        // The map reference m1 hangs under the published widget's row, just as it does in the
        // design-time table.
        assertEquals(asList("m1"), rows("SELECT R.FUID FROM T_QING_PUB_DSB_REF R INNER JOIN T_QING_PUB_DSB_REF W ON W.FID = R.FPUBLISHID"));
        assertEquals(1, rows("SELECT FID FROM T_QING_PUB_DSB_REF_CONT WHERE FPUBLISHID = '" + view + "' AND FREFUID = 'w1'").size());
    }

    /**
     * Copies the package into an upload temp file and imports it through ImExportDomain. A null
     * selection imports both themes, as the rename step shows; groupNames maps a package group
     * name to the name to import it under.
     */
    private void importTheme(File pkg, List<String> selected, String strategy, Map<String, String> groupNames) throws Exception {
        IQingFile zip = FileFactory.newTempFile(QingTempFileType.UPLOAD);
        zip.write(new CopyWriteCall(new FileInputStream(pkg), true), true);
        ImExportDomain domain = new ImExportDomain();
        domain.setQingContext(context);
        domain.setDbExcuter(db);
        domain.setTx(new TransactionManagement(db));
        domain.importSelectedTheme(zip, selected, strategy, false, groupNames);
    }

    @Test
    public void takenNamesFollowTheStrategyAndSelectionAndGroupNamesApply() throws Exception {
        File pkg = themePackage(png(3, 3));
        importPkg();
        // Sorted by name so the lists from both imports line up.
        List<String> ids = rows("SELECT FID FROM T_QING_THEME ORDER BY FNAME");
        // A second preset import of the same package, with both themes already stored.
        importPkg();
        // Overwritten in place: the same themes and publishes, their rows not repeated.
        assertEquals(ids, rows("SELECT FID FROM T_QING_THEME ORDER BY FNAME"));
        // Three rows: w1, w2 and the nested m1, so nothing was added twice.
        assertEquals(3, rows("SELECT FID FROM T_QING_DSB_REF").size());
        assertEquals(1, rows("SELECT S.FID FROM T_QING_SASCHEMA S INNER JOIN T_QING_THEME T ON T.FID = S.FBIZTAG").size());
        // Two publishes, the card and the dashboard view.
        assertEquals(2, rows("SELECT FID FROM T_QING_PUBLISH").size());
        // The concatenated string is the count of published widget contents, the highest content
        // index plus one, and the count of file resources. "1 1 1" therefore means one content row
        // at index 0 and one file resource.
        assertEquals(asList("1 1 1"), rows("SELECT COUNT(*) || ' ' || MAX(FCONTENTINDEX + 1) || ' ' || (SELECT COUNT(*) FROM"
                + " T_QING_FILE_RESOURCE) FROM T_QING_PUB_DSB_REF_CONT"));

        // With "ignore", both taken names are skipped and no theme is added.
        importTheme(pkg, null, "ignore", null);
        assertEquals(2, rows(THEMES).size());

        // With "rename", each taken name gets "_1". The next assertion expects the renamed
        // dashboard's w1 to point at Orders_1, not at the original subject.
        importTheme(pkg, null, "rename", null);
        assertEquals(asList("Sales/Board 1", "Sales/Board_1 1", "Sales/Orders 0", "Sales/Orders_1 0"), rows(THEMES));
        assertEquals(rows("SELECT FID FROM T_QING_THEME WHERE FNAME = 'Orders_1'"), rows("SELECT R.FREFTOID FROM T_QING_DSB_REF R"
                + " INNER JOIN T_QING_THEME T ON T.FID = R.FDSBID WHERE T.FNAME = 'Board_1' AND R.FUID = 'w1'"));
        // The publishes' names are taken in their paths and the publish strategy does not overwrite.
        assertEquals(2, rows("SELECT FID FROM T_QING_PUBLISH").size());

        // Selects only the Board dashboard of group Sales by building its key from group, type and
        // name.
        String board = AbstractThemeImportModel.getKey("Sales", "1", "Board");
        // The group rename sends Board to a new group, "Imported", so nothing in Sales is
        // overwritten.
        importTheme(pkg, asList(board), "overwrite", Collections.singletonMap("Sales", "Imported"));
        assertEquals(asList("Imported/Board 1", "Sales/Board 1"), rows(THEMES).subList(0, 2));
        // The four themes from before plus Imported/Board.
        assertEquals(5, rows(THEMES).size());
        // Its subject was not imported this time, so the widget keeps the subject's path.
        assertEquals(asList(" Sales/Orders"), rows("SELECT R.FREFTOID || R.FFULLPATH FROM T_QING_DSB_REF R INNER JOIN T_QING_THEME T"
                + " ON T.FID = R.FDSBID INNER JOIN T_QING_THEME_GROUP G ON G.FID = T.FTHEMEGROUPID WHERE G.FNAME = 'Imported' AND R.FUID = 'w1'"));

        // An overwrite that fails at the dashboard's picture (no image) keeps the replaced card's carried data.
        String qs = rows("SELECT FFILENAME FROM T_QING_FILE_RESOURCE").get(0);
        try {
            // Rewrites sales.zip with a one-byte picture, and this overwrite is expected to fail
            // with ImportThemeException.
            importTheme(themePackage(new byte[] { 1 }), null, "overwrite", null);
            fail("the picture is no image");
        } catch (ImportThemeException expected) {
        }
        // The file resource stored before the failed import is still the only one, under the same
        // file name.
        assertEquals(asList(qs), rows("SELECT FFILENAME FROM T_QING_FILE_RESOURCE"));
        // The stored card data file is expected to still exist as well.
        assertTrue(FileFactory.newFileVisitor(QingPersistentFileType.EMBEDDED_PUB_QS, qs).exists());
    }
}
