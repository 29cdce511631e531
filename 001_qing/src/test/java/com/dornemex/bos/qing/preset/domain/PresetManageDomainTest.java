/*
 * Drives PresetManageDomain's preset import over a temporary folder that a system property points
 * to. Setup seeds rows owned by preset user 100000: a theme and a board in their groups, a board
 * reference, a card in its group, a center row, an old preset font and a stale version row. It
 * also sets a context for user 1001 as current. Each test writes packages with zip and config.xml
 * files with file, runs an import on a domain from domain(), and checks the tables through column.
 * The first test runs importFiles over maps, fonts, subjects and embedded cards with withdrawals,
 * and the second runs importPkg on one subject package with its references.
 */
package com.dornemex.bos.qing.preset.domain;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.SchemaInfo;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.embedded.EmbeddedPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.target.PublishToCard;
import com.dornemex.bos.qing.imexport.model.subject.AnalysisObject;
import com.dornemex.bos.qing.imexport.model.subject.DataModelingObject;
import com.dornemex.bos.qing.imexport.model.subject.SubjectObject;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.map.designer.model.DesigntimeMapModel;
import com.dornemex.bos.qing.map.imexport.model.ExportMapGroupModel;
import com.dornemex.bos.qing.map.imexport.model.ExportMapModel;
import com.dornemex.bos.qing.map.model.MapType;
import com.dornemex.bos.qing.preset.strategy.QingPresetStrategy;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.schema.model.SchemaBO;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The import of the preset resources (PresetManageDomain) from a preset folder, run for Alice
 * (1001) as the preset user (100000): a map package, font packages (one withdrawn), and theme and
 * embedded packages whose config withdraws a theme and a card.
 */
public class PresetManageDomainTest {

    private DBExcuter dbExcuter;
    /**
     * This context is set as current for the thread and handed to each domain; the tests check its
     * user id after an import.
     */
    private QingContext context;
    /**
     * The preset root is created fresh in each setup and published through
     * QingPresetStrategy.ROOTS.
     */
    private File root;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        // Empties every map, font, version, theme, publish, dashboard, workbench and schema table
        // the import writes to or deletes from.
        clear("T_QING_MAP", "T_QING_MAP_GROUP", "T_QING_MAP_CONTENT", "T_QING_PRESET_VERSION", "T_QING_FONT", "T_QING_THEME",
                "T_QING_THEME_GROUP", "T_QING_PUBLISH", "T_QING_PUBLISH_GROUP", "T_QING_CENTER", "T_QING_THEME_MODEL", "T_QING_DSB_CONTENT",
                "T_QING_DSB_REF", "T_QING_DSB_REF_CONTENT", "T_QING_PUB_DSB_CONTENT", "T_QING_PUB_DSB_REF", "T_QING_PUB_DSB_REF_CONT",
                "T_QING_WB_REF", "T_QING_SASCHEMA", "T_QING_SASCHEMA_REF", "T_QING_SARELATION", "T_QING_SASCHEMA_CONTENT");
        // The seeded rows match the revoke items in the configs written by the first test: theme
        // 'Old' in group 'Sales' with type '0', board 'Board' in group 'Boards' with type '1', and
        // card 'Old card' in group 'Cards' with type '5'. All belong to user 100000.
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME, FUSERID) VALUES ('TG1', 'Sales', '100000')");
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTHEMEGROUPID, FUSERID, FTYPE) VALUES ('T1', 'Old', 'TG1', '100000', '0')");
        sql("INSERT INTO T_QING_THEME_GROUP (FID, FNAME, FUSERID) VALUES ('TG2', 'Boards', '100000')");
        sql("INSERT INTO T_QING_THEME (FID, FNAME, FTHEMEGROUPID, FUSERID, FTYPE) VALUES ('T2', 'Board', 'TG2', '100000', '1')");
        // Reference R2 belongs to board T2, and the first test expects it gone once T2 is
        // withdrawn.
        sql("INSERT INTO T_QING_DSB_REF (FID, FUID, FDSBID, FREFTOID, FFULLPATH, FREFTYPE) VALUES ('R2', 'w1', 'T2', 'S1', ' ', 'subject')");
        sql("INSERT INTO T_QING_PUBLISH_GROUP (FID, FNAME, FUSERID) VALUES ('PG1', 'Cards', '100000')");
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID) VALUES ('pub_old', 'Old card', 'PG1', '5', '100000')");
        // A center row of the preset user, which the first test expects removed.
        sql("INSERT INTO T_QING_CENTER (FID, FNAME, FUSERID) VALUES ('C1', 'Empty', '100000')");
        // Preset font number 'OldFont' is the number the font config's revoke item names, so this
        // row must be gone after the import.
        sql("INSERT INTO T_QING_FONT (FID, FNUMBER, FFILENAME, FUSERID, FPRESET) VALUES ('F0', 'OldFont', 'OldFont.ttf', '100000', TRUE)");
        // A version row for the font directory under a file name the config does not list; the
        // first test expects it removed.
        sql("INSERT INTO T_QING_PRESET_VERSION (FID, FDIRECTORY, FFILENAME, FVERSION) VALUES ('V0', 'preset/font/base', 'stale.zip', 1)");
        root = Files.createTempDirectory("qing-preset").toFile();
        // Points the preset strategy at the temporary folder. The teardown clears the property so
        // later tests do not read this folder.
        System.setProperty(QingPresetStrategy.ROOTS, root.getPath());
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        context = new QingContext();
        context.setUserId("1001");
        // System.nanoTime gives each setup an account id of its own.
        context.setAccountId("acct-" + System.nanoTime());
        QingContext.setCurrent(context);
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        System.clearProperty(QingPresetStrategy.ROOTS);
        dbExcuter.release();
    }

    /**
     * Builds a new domain with the test's context and executor and a fresh transaction manager.
     * The first test builds one for each of its two importFiles runs.
     */
    private PresetManageDomain domain() {
        PresetManageDomain domain = new PresetManageDomain();
        domain.setQingContext(context);
        domain.setDbExcuter(dbExcuter);
        domain.setTx(new TransactionManagement(dbExcuter));
        return domain;
    }

    /**
     * Writes raw bytes to a path under the preset root, creating the parent folders; each
     * config.xml is written this way.
     */
    private void file(String path, byte[] content) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    /**
     * Writes a zip under the preset root from alternating arguments, so entries must have even
     * length: a String entry name followed by its byte[] content. For example zip("a.zip",
     * "x.xml", bytes) makes one entry x.xml.
     */
    private void zip(String path, Object... entries) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < entries.length; i += 2) {
            zos.putNextEntry(new ZipEntry((String) entries[i]));
            zos.write((byte[]) entries[i + 1]);
        }
        zos.close();
    }

    /**
     * Returns the first column of every row as strings, in result order. The tests often compare
     * its toString, so "[]" means no rows.
     */
    private List<String> column(String sql) throws SQLException {
        return dbExcuter.query(sql, new Object[0], new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> values = new ArrayList<String>();
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
                return values;
            }
        });
    }

    @Test
    public void presetPackagesAreImportedAsThePresetUserAndWithdrawnItemsRemoved() throws Exception {
        // A map group and one custom map in it, both in namespace "system", are serialised to XML
        // as groups/G9.xml and maps/f1/map.xml plus a model entry inside china.zip.
        ExportMapGroupModel group = new ExportMapGroupModel();
        group.setId("G9");
        group.setName("China");
        group.setNameSpace("system");
        ExportMapModel map = new ExportMapModel();
        map.setMapId("M9");
        map.setMapName("Beijing");
        map.setNameSpace("system");
        map.setMapType(MapType.custom);
        map.setMapGroupId("G9");
        map.setMapGroupName("China");
        map.setMapGroupNameSpace("system");
        DesigntimeMapModel model = new DesigntimeMapModel();
        model.setSize(10, 10);
        zip("preset/map/base/china.zip", "groups/G9.xml", XmlUtil.toByteArray(group.toXml()),
                "maps/f1/map.xml", XmlUtil.toByteArray(map.toXml()), "maps/f1/model.xml", XmlUtil.toByteArray(model.toXml()));
        // Each preset directory's config.xml lists its packages with versions. china.zip is at
        // version 2, and that version must appear in the version table.
        file("preset/map/base/config.xml", "<config><package fileName=\"china.zip\" version=\"2\"/></config>".getBytes("UTF-8"));
        zip("preset/font/base/fonts.zip", "NewFont.ttf", new byte[] { 1, 2 });
        // The font config lists fonts.zip and a second package gone.zip, which has no file but
        // withdraws font number OldFont. After the import only NewFont, from fonts.zip, must
        // remain.
        file("preset/font/base/config.xml", ("<config><package fileName=\"fonts.zip\" version=\"1\"/><package fileName=\"gone.zip\""
                + " version=\"1\"><revoke><revokeItem number=\"OldFont\"/></revoke></package></config>").getBytes("UTF-8"));
        // The subject and embedded packages carry only an empty package meta, so the checks below
        // on their tables reflect the revoke items in their configs.
        byte[] emptyPackage = XmlUtil.toByteArray(new PackageMeta().toXml());
        zip("preset/subject/sales/sales.zip", "package-meta.xml", emptyPackage);
        zip("preset/embedded/cards/cards.zip", "package-meta.xml", emptyPackage);
        // Withdraws theme Old in group Sales (type 0) and board Board in group Boards (type 1),
        // which match the seeded T1 and T2 by group name, name and type.
        file("preset/subject/sales/config.xml", ("<config><package fileName=\"sales.zip\" version=\"1\"><revoke><revokeItem"
                + " groupName=\"Sales\" name=\"Old\" type=\"0\"/><revokeItem groupName=\"Boards\" name=\"Board\" type=\"1\"/></revoke>"
                + "</package></config>").getBytes("UTF-8"));
        // Withdraws card 'Old card' in group Cards with publish target type 5, which matches the
        // seeded pub_old.
        file("preset/embedded/cards/config.xml", ("<config><package fileName=\"cards.zip\" version=\"1\"><revoke><revokeItem"
                + " groupName=\"Cards\" cardName=\"Old card\" publishTargetType=\"5\"/></revoke></package></config>").getBytes("UTF-8"));

        domain().importFiles();

        // The map below is stored as owned by 100000, yet the caller's context still holds 1001
        // after the import.
        assertEquals("1001", context.getUserId());
        assertEquals("[M9 Beijing 1 100000 China]", column("SELECT M.FID || ' ' || M.FNAME || ' ' || M.FNAMESPACE || ' ' || M.FUSERID"
                + " || ' ' || G.FNAME FROM T_QING_MAP M INNER JOIN T_QING_MAP_GROUP G ON G.FID = M.FGROUPID").toString());
        assertEquals(1, column("SELECT FMODELFILE FROM T_QING_MAP_CONTENT WHERE FMAPID = 'M9' AND FMODELFILE IS NOT NULL").size());
        assertEquals("[NewFont]", column("SELECT FNUMBER FROM T_QING_FONT").toString());
        // The stale version of the font directory is removed under the directory's own name.
        assertEquals("[cards.zip 1, china.zip 2, fonts.zip 1, sales.zip 1]", column("SELECT FFILENAME || ' ' || FVERSION FROM T_QING_PRESET_VERSION"
                + " ORDER BY FFILENAME").toString());
        // The withdrawn theme and board, their groups, the board's reference, the withdrawn card,
        // its group and the center row are all expected to be gone.
        assertEquals("[]", column("SELECT FID FROM T_QING_THEME").toString());
        assertEquals("[]", column("SELECT FID FROM T_QING_THEME_GROUP").toString());
        assertEquals("[]", column("SELECT FID FROM T_QING_DSB_REF").toString());
        assertEquals("[]", column("SELECT FID FROM T_QING_PUBLISH").toString());
        assertEquals("[]", column("SELECT FID FROM T_QING_PUBLISH_GROUP UNION ALL SELECT FID FROM T_QING_CENTER").toString());

        // The recorded versions are unchanged, so a second importFiles must not import china.zip
        // again, and the deleted map stays deleted.
        sql("DELETE FROM T_QING_MAP");
        domain().importFiles();
        assertEquals("[]", column("SELECT FID FROM T_QING_MAP").toString());
    }

    /**
     * Gives the reference one outside reference, uid m1, pointing at map M9. It returns the same
     * object so calls can be nested.
     */
    private static DsbRefObject outerRef(DsbRefObject dsbRef) {
        OutsideReference outsideRef = new OutsideReference();
        outsideRef.setUid("m1");
        outsideRef.setRefToId("M9");
        dsbRef.setOuterRefs(Arrays.asList(outsideRef));
        return dsbRef;
    }

    @Test
    public void packageImportsItsSubjectPublishAndOuterReferencesAsThePresetUser() throws Exception {
        // This test works as the preset user itself, and the imported rows are checked under
        // 100000 even though the package's publishes name creator 1001.
        context.setUserId("100000");
        // A workbench reference to the package's publish id pub1. After the import it must name
        // exactly the ids of the imported board publish.
        sql("INSERT INTO T_QING_WB_REF (FID, FUID, FWORKBENCHID, FREFTOID, FREFTYPE) VALUES ('wb1', 'u1', 'W1', 'pub1', 'card')");
        PackageMeta meta = new PackageMeta();
        // PackageRows.dashboard(true) supplies the dashboard, and its first reference gets an
        // outer reference to map M9. Its theme group is reused for the subject, so both go into
        // the same group.
        DashboardObject dashboard = PackageRows.dashboard(true);
        outerRef(dashboard.getDsbRefObjs().get(0));
        meta.getDashboardObjs().add(dashboard);
        SubjectObject subject = new SubjectObject();
        subject.setThemeGroupVO(dashboard.getThemeGroupVO());
        ThemeVO subjectTheme = new ThemeVO();
        subjectTheme.setThemeID("S1");
        subjectTheme.setThemeName("Orders");
        subject.setThemeVO(subjectTheme);
        subject.setDataModelingObj(new DataModelingObject());
        // Schema sc1 is marked default and carries an outside reference of type 'map' to M9. The
        // same schema object is used by the subject's analysis and by the bill publish below.
        SchemaBO schemaBO = new SchemaBO();
        schemaBO.setfId("sc1");
        schemaBO.setSchemaName("Mine");
        schemaBO.setIsDefault(true);
        SchemaObject schema = new SchemaObject();
        schema.setSchemaInfo(new SchemaInfo());
        schema.getSchemaInfo().setSchemaBO(schemaBO);
        schema.setOutSideRefs(outerRef(new DsbRefObject()).getOuterRefs());
        schema.getOutSideRefs().get(0).setRefType("map");
        subject.setAnalysisObj(new AnalysisObject());
        subject.getAnalysisObj().setSchemaObjs(Arrays.asList(schema));
        meta.getSubjectObjs().add(subject);
        // Board publish pub1 is tagged to theme T1 and goes to a card target of type 5. Its
        // reference r3 points at subject S1 and also gets an outer reference to M9.
        DsbPublishObject publish = new DsbPublishObject();
        PublishPO publishPO = new PublishPO();
        publishPO.setId("pub1");
        publishPO.setName("Board");
        publishPO.setPublishSourceType(PublishSourceEnum.dashboard);
        publishPO.setTagId("T1");
        publishPO.setCreatorId("1001");
        publish.setPublishPO(publishPO);
        PublishToCard card = new PublishToCard();
        card.setType(5);
        publish.setPublishTarget(card);
        DsbRefObject publishRef = new DsbRefObject();
        publishRef.setReferenceMap(PackageRows.ref("r3", "w1", "subject", "S1"));
        publish.setDsbRefObjs(Arrays.asList(outerRef(publishRef)));
        meta.getPublishObjs().add(publish);
        // A bill publish carrying the same schema; its schema row must be tagged with the
        // publish's own id.
        EmbeddedPublishObject bill = new EmbeddedPublishObject();
        bill.setPublishPO(new PublishPO());
        bill.getPublishPO().setId("pub2");
        bill.getPublishPO().setName("Bill");
        bill.getPublishPO().setCreatorId("1001");
        bill.getPublishPO().setPublishSourceType(PublishSourceEnum.bill);
        bill.setSchemaObjs(Arrays.asList(schema));
        meta.getPublishObjs().add(bill);
        // Besides the meta, the zip holds contents under the package's own ids: subject model
        // S1.dm, dashboard T1 and publish pub1 under model/, and schemas sc1, r1 and r3 under
        // schema/.
        byte[] model = "<Dashboard/>".getBytes("UTF-8");
        zip("preset/subject/sales/sales.zip", "package-meta.xml", XmlUtil.toByteArray(meta.toXml()), "model/S1.dm",
                "<Box/>".getBytes("UTF-8"), "schema/sc1.schema", PackageRows.book("c"), "model/T1.dsb", model,
                "schema/r1.schema", PackageRows.book("a"), "model/pub1.dsb", model, "schema/r3.schema", PackageRows.book("b"));

        // Imports one package directly, given its directory, file name and kind, with no
        // config.xml involved.
        domain().importPkg("preset/subject/sales/", "sales.zip", "subject");

        // The subject is found by name, type and owner, and its id then keys the model and schema
        // checks.
        String subjectId = column("SELECT FID FROM T_QING_THEME WHERE FNAME = 'Orders' AND FTYPE = '0' AND FUSERID = '100000'").get(0);
        assertEquals(1, column("SELECT FTHEMEID FROM T_QING_THEME_MODEL WHERE FTHEMEID = '" + subjectId + "'").size());
        // The default schema is tagged with the subject id and keeps its outside reference to M9.
        assertEquals("[Mine M9]", column("SELECT S.FSCHEMANAME || ' ' || R.FREFTOID FROM T_QING_SASCHEMA S INNER JOIN T_QING_SASCHEMA_REF R"
                + " ON R.FSCHEMAID = S.FID WHERE S.FBIZTAG = '" + subjectId + "'").toString());
        // The board publish is found through the theme its tag points at, and its name, card type
        // '5' and owner 100000.
        List<String> publishIds = column("SELECT P.FID FROM T_QING_PUBLISH P INNER JOIN T_QING_THEME T ON T.FID = P.FTAGID"
                + " WHERE T.FNAME = 'Sales' AND P.FNAME = 'Board' AND P.FTYPE = '5' AND P.FCREATORID = '100000'");
        assertEquals(publishIds, column("SELECT FREFTOID FROM T_QING_WB_REF"));
        // The bill's schema must match the publish row both by schema id and by biz tag.
        assertEquals("[Bill]", column("SELECT P.FNAME FROM T_QING_PUBLISH P INNER JOIN T_QING_SASCHEMA S ON S.FID = P.FSCHEMAID"
                + " AND S.FBIZTAG = P.FID").toString());
        assertEquals(1, column("SELECT FPUBLISHID FROM T_QING_PUB_DSB_CONTENT WHERE FPUBLISHID = '" + publishIds.get(0) + "'").size());
        // An outer reference is stored as another reference row whose FDSBID (FPUBLISHID for
        // publishes) is the id of the reference that owns it. Both the dashboard's reference w1
        // and the publish's reference must point at M9 with type map.
        assertEquals("[M9 map]", column("SELECT O.FREFTOID || ' ' || O.FREFTYPE FROM T_QING_DSB_REF R INNER JOIN T_QING_DSB_REF O"
                + " ON O.FDSBID = R.FID WHERE R.FUID = 'w1'").toString());
        assertEquals("[M9 map]", column("SELECT O.FREFTOID || ' ' || O.FREFTYPE FROM T_QING_PUB_DSB_REF R INNER JOIN T_QING_PUB_DSB_REF O"
                + " ON O.FPUBLISHID = R.FID WHERE R.FPUBLISHID = '" + publishIds.get(0) + "'").toString());
    }
}
