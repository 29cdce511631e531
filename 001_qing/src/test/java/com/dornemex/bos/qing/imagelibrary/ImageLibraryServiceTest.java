/*
 * Tests the image library service over HTTP as user 1001, and QingImageLibraryDomain directly.
 * Reference counts add up rows from several tables. Image bytes come back in chunks behind a
 * leading status byte. A sub-category image path resolves back to its file. Deleting unreferenced
 * preset images removes both rows and stored files.
 */
package com.dornemex.bos.qing.imagelibrary;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.post;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.imexport.PackageRows.column;
import static com.dornemex.bos.qing.imexport.PackageRows.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingServer;
import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imagelibrary.domain.QingImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.reference.PictureSwitchPathAndIdHandler;
import com.dornemex.bos.qing.imexport.PackageRows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * ImageLibraryService served by the start (reference counts, chunked image reads) and the removal
 * of unreferenced preset images.
 */
public class ImageLibraryServiceTest {

    @Before
    public void rows() throws Exception {
        // No explicit server start is needed: clear runs through sql, which calls
        // QingTestServer.get first.
        clear("T_QING_PUB_DSB_REF", "T_QING_DSB_REF", "T_QING_EXTRPT_REF", "T_QING_PUSH_CONFIG_INFO", "T_QING_IMGLIB_CATEGORY",
                "T_QING_IMGLIB_IMG_INFO");
    }

    @Test
    public void refTimeSumsPublishedDesignExternalAndOwnRobotPushReferences() throws Exception {
        sql("INSERT INTO T_QING_PUB_DSB_REF (FID, FUID, FPUBLISHID, FREFTOID, FREFTYPE) VALUES ('p1', 'u1', 'pub1', 'img1', 'picture')");
        sql("INSERT INTO T_QING_DSB_REF (FID, FUID, FDSBID, FREFTOID, FREFTYPE) VALUES ('d1', 'u1', 'T1', 'img1', 'picture')");
        sql("INSERT INTO T_QING_DSB_REF (FID, FUID, FDSBID, FREFTOID, FREFTYPE) VALUES ('d2', 'u2', 'T1', 'img1', 'picture')");
        sql("INSERT INTO T_QING_EXTRPT_REF (FID, FREPORTID, FREFTOID, FREFTYPE) VALUES ('e1', 'R1', 'img1', 'picture')");
        for (String userId : new String[] { "1001", "1002" }) {
            sql("INSERT INTO T_QING_PUSH_CONFIG_INFO (FID, FUSERID, FSOURCETYPE, FPUSHTARGET, FTHUMBNAILPATH) VALUES (?, ?, 'dashboard', '0', ?)",
                    "c" + userId, userId, "{\"imageFileName\":\"img1\"}");
        }
        // Five references: one published, two design rows, one external report, and user 1001's
        // robot push thumbnail. The 1002 push row is not counted. JSON numbers decode as doubles,
        // hence 5.0.
        assertEquals(5.0, post("ImageLibraryService", "getRefTimeOfImage", "1001", "imageFileName", "img1").get("data"));
        // An image that nothing references counts zero.
        assertEquals(0.0, post("ImageLibraryService", "getRefTimeOfImage", "1001", "imageFileName", "img2").get("data"));
    }

    @Test
    public void imageIsReadIn64KbChunksFromTheOffset() throws Exception {
        PackageRows.libraryImage("1002", "common");
        byte[] content = new byte[70000];
        // Marker at offset 65536, the first byte of the second chunk.
        content[65536] = 9;
        store(QingPersistentFileType.IMAGE_LIBRARY, "logo-file", content);

        byte[] first = read("PUBLIC/Logos/logo.png", 0);
        // 65536 image bytes plus one leading status byte, which is 0 on success.
        assertEquals(65537, first.length);
        assertEquals(0, first[0]);
        // The earlier PUBLIC path and this common path both reach the common-namespace image.
        byte[] rest = read("common/Logos/logo.png", 65536);
        // 70000 − 65536 = 4464 remaining bytes plus the status byte, so the marker sits right
        // after the status byte.
        assertEquals(4465, rest.length);
        assertEquals(9, rest[1]);
        // An offset at the end of the image gives an empty body, with no status byte.
        assertEquals(0, read("common/Logos/logo.png", 70000).length);
        byte[] missing = read("common/Logos/none.png", 0);
        // A missing image gives status byte 1 followed by a JSON error reply.
        assertEquals(1, missing[0]);
        assertTrue(new String(missing, "UTF-8").contains("\"success\":false"));
    }

    private static byte[] read(String fullPath, long offset) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + QingTestServer.get().getPort()
                + "/ImageLibraryService/getImageFileNameByFullPath").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty(QingServer.USER_HEADER, "1001");
        OutputStream out = conn.getOutputStream();
        // The form body is not URL-encoded; the paths used here contain no characters that would
        // need it.
        out.write(("fullPath=" + fullPath + "&offset=" + offset).getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            body.write(b);
        }
        in.close();
        return body.toByteArray();
    }

    @Test
    public void imageInASubCategorySwitchesFromItsPathBackToItsId() throws Exception {
        PackageRows.libraryImage("1001", "user");
        sql("INSERT INTO T_QING_IMGLIB_CATEGORY (FID, FNAME, FUSERID, FPARENTID, FCATEGORYTYPE) VALUES ('c2', 'Blue', '1001', 'c1', 'user')");
        // Sub-category Blue under c1 holds a second logo.png, so the path has to carry the parent
        // chain to tell it apart from the top-level image.
        sql("INSERT INTO T_QING_IMGLIB_IMG_INFO (FID, FCATEGORYID, FIMAGENAME, FUSERID, FIMAGEFILENAME) VALUES ('i2', 'c2', 'logo.png', '1001', 'blue-file')");
        DBExcuter db = new DBExcuter(QingTestServer.DB_URL);
        try {
            PictureSwitchPathAndIdHandler handler = new PictureSwitchPathAndIdHandler(PackageRows.login("1001"), new TransactionManagement(db), db);
            String path = handler.switchRefIdToPath("blue-file", "1001");
            assertTrue(path, path.contains("Logos/Blue"));
            // The round trip returns blue-file, not the same-named logo-file in Logos.
            assertEquals("blue-file", handler.switchRefPathToId(path, "1001"));
        } finally {
            QingContext.setCurrent(null);
            db.release();
        }
    }

    @Test
    public void deleteNoRefImageRemovesOnlyUnreferencedPresetImages() throws Exception {
        // Preset images belong to user 100000 in the system namespace.
        PackageRows.libraryImage("100000", "system");
        // A second stored file, logo-thumb, which the final assertions expect to be removed as
        // well.
        store(QingPersistentFileType.IMAGE_LIBRARY, "logo-thumb", new byte[] { 1 });
        sql("INSERT INTO T_QING_IMGLIB_IMG_INFO (FID, FCATEGORYID, FIMAGENAME, FUSERID, FIMAGEFILENAME) VALUES ('i2', 'c1', 'b.png', '100000', 'b-file')");
        // b-file is referenced from a design dashboard, so it must survive the deletion.
        sql("INSERT INTO T_QING_DSB_REF (FID, FUID, FDSBID, FREFTOID, FREFTYPE) VALUES ('d1', 'u1', 'T1', 'b-file', 'picture')");
        DBExcuter db = new DBExcuter(QingTestServer.DB_URL);
        try {
            QingImageLibraryDomain domain = new QingImageLibraryDomain();
            domain.setDbExcuter(db);
            domain.setTx(new TransactionManagement(db));
            domain.setQingContext(PackageRows.login("100000"));
            domain.deleteNoRefImage("100000");
            assertEquals(Arrays.asList("b-file"), column(db, "SELECT FIMAGEFILENAME FROM T_QING_IMGLIB_IMG_INFO"));
        } finally {
            QingContext.setCurrent(null);
            db.release();
        }
        assertFalse(FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, "logo-file").exists());
        assertFalse(FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, "logo-thumb").exists());
    }
}
