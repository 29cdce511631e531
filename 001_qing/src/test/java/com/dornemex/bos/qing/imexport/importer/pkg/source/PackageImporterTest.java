/*
 * Imports one package picture with each strategy, and one SQL macro with the overwrite and rename
 * strategies. @Before adds theme T1 for user 1001 and builds a meta with picture p1 in the
 * category path "Logos/Blue" under "$user$". Each importPicture call logs in, uploads a new 5x5
 * PNG and runs PictureImporter on p1; @After clears the context and releases the connection. The
 * dbExcuter and meta fields are shared by the helpers, and the test body changes meta (the
 * namespace) between calls.
 */
package com.dornemex.bos.qing.imexport.importer.pkg.source;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.imexport.PackageRows.png;
import static com.dornemex.bos.qing.imexport.PackageRows.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.data.model.designtime.source.FileSource;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.imexport.importer.pkg.model.ImportParamModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.resource.ExportDBConnInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.macro.model.MacroType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One picture of a package imported into the image library with each strategy (PictureImporter),
 * and one macro into the common macros (MacroImporter).
 */
public class PackageImporterTest {

    private DBExcuter dbExcuter;
    private PackageMeta meta;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        clear("T_QING_THEME", "T_QING_DSB_REF", "T_QING_IMGLIB_CATEGORY", "T_QING_IMGLIB_IMG_INFO", "T_QING_FILE_RESOURCE");
        // T1 is the dashboard that the overwrite case's picture reference row belongs to.
        sql("INSERT INTO T_QING_THEME (FID, FUSERID, FNAME, FTYPE) VALUES ('T1', '1001', 'Sales', '1')");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        meta = new PackageMeta();
        Picture picture = new Picture();
        picture.setId("p1");
        picture.setImageName("logo.png");
        // The path holds two levels; after the first import, "Blue" is expected to exist with a
        // parent.
        picture.setCategoryName("Logos/Blue");
        picture.setNameSpace("$user$");
        meta.getResources().getPictures().add(picture);
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    /**
     * Returns what doImport gives for p1, or null when nothing is imported. The package entry
     * "p1.png" maps to an upload named after the strategy, so two calls with the same strategy
     * reuse one file name.
     */
    private String importPicture(String userId, String strategy, Map<String, String> imported) throws Exception {
        QingContext user = PackageRows.login(userId);
        PictureImporter importer = new PictureImporter();
        importer.setDbExcuter(dbExcuter);
        importer.setTx(new TransactionManagement(dbExcuter));
        importer.setQingContext(user);
        Map<String, String> tempFile = Collections.singletonMap("p1.png", store(QingTempFileType.UPLOAD, "p1-" + strategy, png(5, 5)));
        return importer.doImport(new ImportParamModel(meta, tempFile, strategy), "p1", imported);
    }

    /**
     * Runs a COUNT query and gives its single value as an int.
     */
    private int count(String sql) throws Exception {
        return PackageRows.count(dbExcuter, sql);
    }

    @Test
    public void pictureIsImportedIntoItsCategoryPathWithEachStrategy() throws Exception {
        Map<String, String> imported = new HashMap<String, String>();
        String first = importPicture("1001", "ignore", imported);
        assertNotNull(first);
        // The result is expected under the key "$user$" + "Logos" + "logo.png".
        assertEquals(first, imported.get("$user$Logoslogo.png"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_IMGLIB_CATEGORY WHERE FNAME = 'Blue' AND FPARENTID IS NOT NULL"));

        // A second "ignore" import of the same image is expected to return null, while "rename"
        // adds a second image of the same name.
        assertNull(importPicture("1001", "ignore", new HashMap<String, String>()));
        assertNotNull(importPicture("1001", "rename", new HashMap<String, String>()));
        assertEquals(2, count("SELECT COUNT(*) FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGENAME = 'logo.png'"));

        // Removes every image except the first, so the overwrite below has a single target.
        sql("DELETE FROM T_QING_IMGLIB_IMG_INFO WHERE FIMAGEFILENAME <> ?", first);
        // A dashboard picture reference to the first image, so the overwrite can be checked for
        // moving references to the new file.
        sql("INSERT INTO T_QING_DSB_REF (FID, FUID, FDSBID, FREFTOID, FFULLPATH, FREFTYPE) VALUES ('d1', 'u1', 'T1', ?, ' ', 'picture')", first);
        String replaced = importPicture("1001", "overwrite", new HashMap<String, String>());
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_IMGLIB_IMG_INFO"));
        // After the overwrite, one image row is left and the reference now points at the name
        // returned by the overwrite.
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_DSB_REF WHERE FREFTOID = '" + replaced + "'"));

        meta.getResources().getPictures().get(0).setNameSpace("$common$");
        // With namespace "$common$", importing as user 1002 is expected to return null.
        assertNull(importPicture("1002", "rename", new HashMap<String, String>()));
    }

    @Test
    public void macroIsImportedOnceOverwrittenOrRenamedByAnAdministrator() throws Exception {
        clear("T_QING_MACRO");
        QingContext alice = PackageRows.login("1001");
        ExportSQLMacro macro = new ExportSQLMacro();
        macro.setId("m1");
        macro.setUid("mu1");
        macro.setName("Region");
        macro.setType(MacroType.SQL);
        FileSource source = new FileSource();
        source.setFileUrl("regions.csv");
        // The macro and its connection share the FileSource hash code, which is expected in
        // FREFDBHASHCODE.
        macro.setRefDBHashcode(source.getSourceHashCode());
        ExportDBConnInfo connInfo = new ExportDBConnInfo();
        connInfo.setName("warehouse");
        connInfo.setDbSource(source);
        MacroImporter importer = new MacroImporter(alice, new TransactionManagement(dbExcuter), dbExcuter);
        ImportParamModel params = new ImportParamModel(meta, null, "overwrite");
        importer.doImportWithoutTx(params, macro, Arrays.asList(connInfo));
        // Importing the same uid twice with "overwrite" leaves one row.
        importer.doImportWithoutTx(params, macro, Arrays.asList(connInfo));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_MACRO WHERE FUID = 'mu1'"));
        assertEquals(source.getSourceHashCode(), column("SELECT FREFDBHASHCODE FROM T_QING_MACRO"));

        // A new params object gives the same result, so the single row does not depend on state
        // kept in one params instance.
        importer.doImportWithoutTx(new ImportParamModel(meta, null, "overwrite"), macro, Arrays.asList(connInfo));
        assertEquals(1, count("SELECT COUNT(*) FROM T_QING_MACRO WHERE FUID = 'mu1'"));
        macro.setUid("mu2");
        ImportParamModel renamed = new ImportParamModel(meta, null, "rename");
        importer.doImportWithoutTx(renamed, macro, new ArrayList<ExportDBConnInfo>());
        // A second macro named "Region" with the rename strategy is expected to become "Region_1".
        // Its new FID is recorded under the exported id "m1".
        assertEquals("Region_1", column("SELECT FNAME FROM T_QING_MACRO WHERE FUID = 'mu2'"));
        assertEquals(column("SELECT FID FROM T_QING_MACRO WHERE FUID = 'mu2'"), renamed.getImportIds().get("m1"));

        QingContext bob = PackageRows.login("1002");
        macro.setUid("mu3");
        macro.setName("Other");
        // Run as user 1002 with no transaction manager and no connection list; no row is expected
        // for mu3.
        new MacroImporter(bob, null, dbExcuter).doImportWithoutTx(new ImportParamModel(meta, null, "rename"), macro, null);
        assertEquals(0, count("SELECT COUNT(*) FROM T_QING_MACRO WHERE FUID = 'mu3'"));
    }

    /**
     * Only the first row's first column is returned.
     */
    private String column(String sql) throws Exception {
        return PackageRows.column(dbExcuter, sql).get(0);
    }
}
